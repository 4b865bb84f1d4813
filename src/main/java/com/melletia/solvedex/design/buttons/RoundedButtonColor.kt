/*
 * Groups a rounded button's content, background and outline colors, with optional disabled-state
 * colors.
 */
package com.melletia.solvedex.design.buttons

import androidx.compose.ui.graphics.Color

/**
 * Only the content and background colors are required; the outline defaults to transparent.
 */
data class RoundedButtonColor(
    val contentColor: Color,
    val backgroundColor: Color,
    val disabledContentColor: Color? = null,
    val disabledBackgroundColor: Color? = null,
    val outlineColor: Color = Color.Transparent
)
