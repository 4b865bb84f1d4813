package com.melletia.solvedex.design.toast.snackbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton composable lambdas for the snackbar host; the first takes SnackbarData, the second
 * runs in a RowScope.
 */
@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$ToastSnackbarHostKt` {
    /**
     * Keys must stay unique within the composition; duplicates would make Compose confuse their
     * groups.
     */
    internal val lambda_1: Function3<SnackbarData, Composer, Int, Unit> =
        composableLambdaInstance(
            -1934914401,
            false,
            `ComposableSingletons$ToastSnackbarHostKt$1`.INSTANCE,
        ) as Function3<SnackbarData, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1209765945,
            false,
            `ComposableSingletons$ToastSnackbarHostKt$2`.INSTANCE,
        ) as Function3<RowScope, Composer, Int, Unit>
}
