package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.BreadcrumbDelegate
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import kotlin.Unit
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SetModule(private val callBack: BreadcrumbDelegate) : Function1<Module, Unit> {
  override fun invoke(module: Module): Unit {
    // Binds the caller's delegate so the Breadcrumb single can resolve it from the scope.
    val localFactory : Function2<Scope, ParametersHolder, BreadcrumbDelegate> =
        SetBreadcrumbDelegateFactory(callBack)
    module.single<BreadcrumbDelegate>(definition = localFactory)
    // The delegate must be bound in the same module or context before this Breadcrumb is resolved.
    val localFactory1 : Function2<Scope, ParametersHolder, Breadcrumb> = SetBreadcrumbFactory
    module.single<Breadcrumb>(definition = localFactory1)
    val localFactory2 : Function2<Scope, ParametersHolder, CoreLogEventObserver> =
        SetCoreLogEventObserverFactory
    // Depends on the Breadcrumb single above and a LogEventInterceptor bound elsewhere in the
    // context.
    module.single<CoreLogEventObserver>(definition = localFactory2)
  }
}
