/*
 * Koin definition that builds the CoreLogEventObserver for the mocked module from the
 * LogEventInterceptor and Breadcrumb already bound in the same scope.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import com.solvedex.core.network.LogEventInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MockedCoreLogEventObserverFactory : Function2<Scope, ParametersHolder, CoreLogEventObserver> {
  /**
   * The parameters are ignored, and resolution fails if either dependency is missing from the
   * scope.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CoreLogEventObserver =
      CoreLogEventObserver(
    scope.get<LogEventInterceptor>(),
    scope.get<Breadcrumb>(),
  )
}
