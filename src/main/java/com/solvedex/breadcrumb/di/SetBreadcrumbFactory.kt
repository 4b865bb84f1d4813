/*
 * Each Breadcrumb it builds turns the property map into JSON text and passes it, with mid and
 * event name, to the BreadcrumbDelegate.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.BreadcrumbDelegate
import org.json.JSONObject
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Hands each event to the game's delegate. */
internal object SetBreadcrumbFactory : Function2<Scope, ParametersHolder, Breadcrumb> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Breadcrumb {
        // Resolved once, when the Breadcrumb is built; Koin throws if no delegate is defined.
        val delegate = scope.get<BreadcrumbDelegate>()
        return object : Breadcrumb {
            override fun solvedexTrack(mid: String, eventName: String, properties: Map<String, Any?>?) {
                // Null properties become an empty JSON object.
                delegate.solvedexTrack(mid, eventName, JSONObject(properties.orEmpty()).toString())
            }
        }
    }
}
