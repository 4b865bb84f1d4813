package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import kotlin.Unit
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MockedModule : Function1<Module, Unit> {
  override fun invoke(module: Module): Unit {
    val localFactory : Function2<Scope, ParametersHolder, Breadcrumb> = MockedBreadcrumbFactory
    // Breadcrumb is registered before the observer that looks it up, both as singles.
    module.single<Breadcrumb>(definition = localFactory)
    val localFactory1 : Function2<Scope, ParametersHolder, CoreLogEventObserver> =
        MockedCoreLogEventObserverFactory
    // One observer per Koin context, reused by every inject.
    module.single<CoreLogEventObserver>(definition = localFactory1)
  }
}
