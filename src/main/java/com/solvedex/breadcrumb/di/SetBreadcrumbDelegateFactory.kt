/*
 * Every invoke returns the one BreadcrumbDelegate given at construction, whatever the scope or
 * parameters, so all resolutions share it.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.BreadcrumbDelegate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SetBreadcrumbDelegateFactory(private val callBack: BreadcrumbDelegate) :
    Function2<Scope, ParametersHolder, BreadcrumbDelegate> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BreadcrumbDelegate = callBack
}
