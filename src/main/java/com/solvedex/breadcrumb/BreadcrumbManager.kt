/*
 * Registers the breadcrumb Koin modules on the shared SolveDex Koin app, then resolves the
 * log-event observer once. A supplied delegate selects the set bindings; otherwise the mocked
 * bindings are loaded.
 */
package com.solvedex.breadcrumb

import com.solvedex.breadcrumb.di.BreadcrumbModule
import com.solvedex.breadcrumb.observer.CoreLogEventObserver
import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.core.di.SolveDexKoinContext
import kotlin.jvm.JvmStatic
import org.koin.core.component.inject

public object BreadcrumbManager : SolveDexKoinComponent {
    private var observer: CoreLogEventObserver? = null

    @JvmStatic
    fun initialize(callBack: BreadcrumbDelegate? = null) {
        if (callBack != null) {
            SolveDexKoinContext.koinApp?.modules(BreadcrumbModule.set(callBack))
        } else {
            // Without a delegate, fall back to the mocked breadcrumb bindings
            SolveDexKoinContext.koinApp?.modules(BreadcrumbModule.mocked)
        }

        // Reading value resolves the lazy injection at once, so the observer is built here. It
        // must come after the modules call, because the definition only exists once a module is
        // loaded.
        observer = inject<CoreLogEventObserver>().value
    }
}
