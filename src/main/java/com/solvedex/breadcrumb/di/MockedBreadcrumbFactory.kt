/*
 * Builds a new logging Breadcrumb on each invoke, ignoring the scope and the parameters.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.core.util.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Without a game delegate, events only reach the SDK's debug log. */
internal object MockedBreadcrumbFactory : Function2<Scope, ParametersHolder, Breadcrumb> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Breadcrumb = object : Breadcrumb {
        override fun solvedexTrack(mid: String, eventName: String, properties: Map<String, Any?>?) {
            // mid is dropped; properties print in their toString form, null included.
            Logger.d("breadcrumb $eventName $properties")
        }
    }
}
