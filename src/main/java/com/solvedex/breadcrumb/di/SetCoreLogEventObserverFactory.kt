/*
 * Koin definition used by SetModule to build the CoreLogEventObserver. It pulls the
 * LogEventInterceptor and the Breadcrumb from the resolving scope.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import com.solvedex.core.network.LogEventInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SetCoreLogEventObserverFactory : Function2<Scope, ParametersHolder,
    CoreLogEventObserver> {
  /**
   * Parameters are unused, and both dependencies must already be bound when the observer is first
   * requested.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CoreLogEventObserver =
      CoreLogEventObserver(
    scope.get<LogEventInterceptor>(),
    scope.get<Breadcrumb>(),
  )
}
