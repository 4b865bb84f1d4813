/*
 * Loads the mocked bindings as singletons. The observer's factory reads the Breadcrumb registered
 * just before it.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import org.koin.core.module.Module

internal object MockedModule : Function1<Module, Unit> {
  override fun invoke(module: Module): Unit {
    module.single<Breadcrumb>(definition = MockedBreadcrumbFactory)
    module.single<CoreLogEventObserver>(definition = MockedCoreLogEventObserverFactory)
  }
}
