package com.melletia.solvedex.design.toast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds composable lambdas as singletons so each is allocated once and reused across
 * recompositions rather than recreated per call.
 */
@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$AnimatedToastKt` {
    /**
     * The integer key identifies this lambda to the composer; changing it makes Compose treat it
     * as a different group and drop its remembered state.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1758096107,
            false,
            `ComposableSingletons$AnimatedToastKt$1`.INSTANCE,
        ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1750647956,
            false,
            `ComposableSingletons$AnimatedToastKt$2`.INSTANCE,
        ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1994184819,
            false,
            `ComposableSingletons$AnimatedToastKt$3`.INSTANCE,
        ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -2057245614,
            false,
            `ComposableSingletons$AnimatedToastKt$4`.INSTANCE,
        ) as Function3<RowScope, Composer, Int, Unit>
}
