/*
 * Loads the bindings used when the caller supplies a delegate, registering the delegate, the
 * Breadcrumb and the observer as Koin singletons.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.BreadcrumbDelegate
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import org.koin.core.module.Module

internal class SetModule(private val callBack: BreadcrumbDelegate) : Function1<Module, Unit> {
  override fun invoke(module: Module): Unit {
    // Wraps the delegate from the constructor, so every lookup in this Koin app gets that one
    // instance.
    module.single<BreadcrumbDelegate>(definition = SetBreadcrumbDelegateFactory(callBack))
    module.single<Breadcrumb>(definition = SetBreadcrumbFactory)
    module.single<CoreLogEventObserver>(definition = SetCoreLogEventObserverFactory)
  }
}
