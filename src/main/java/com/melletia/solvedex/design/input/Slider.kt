package com.melletia.solvedex.design.input

import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * A continuous slider over range; the thumb and the filled track use colorActive, the rest of the
 * track colorInactive.
 */
@Composable
fun Slider(
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    colorInactive: Color,
    colorActive: Color,
    onValueChange: (Float) -> Unit,
) {
    // Fully qualified, because this function shadows the material Slider's name. With no steps,
    // values move continuously within range.
    androidx.compose.material.Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        valueRange = range,
        colors = SliderDefaults.colors(
            thumbColor = colorActive,
            activeTrackColor = colorActive,
            inactiveTrackColor = colorInactive,
        ),
    )
}
