/*
 * Declares the colour tokens every theme implementation must supply, grouped by prefix into
 * primary, background, status, text and shadow colours, each a Compose Color.
 */
package com.melletia.solvedex.design.theme

import androidx.compose.ui.graphics.Color

/** The colour tokens of the design system. */
interface ColorTheme {
    val primaryBase: Color
    val primaryDark: Color
    val primaryLight: Color
    val primaryLighter: Color
    val primaryLightest: Color
    val primaryTransparent: Color
    val backgroundActive: Color
    val backgroundBase: Color
    val backgroundBtnDisabled: Color
    val backgroundElevation: Color
    val backgroundEmphasis: Color
    val backgroundFormDisabled: Color
    val backgroundHover: Color
    val backgroundIcon: Color
    val backgroundIconWeak: Color
    val backgroundLineBase: Color
    val backgroundLineWeak: Color
    val backgroundModal: Color
    val backgroundOverlayDark: Color
    val backgroundOverlayLight: Color
    val backgroundOverlayLightest: Color
    val backgroundOverlay: Color
    val statusBest: Color
    val statusError: Color
    val statusSuccess: Color
    val statusWarning: Color
    /**
     * The text tokens hold the colours for labels in each state and on overlays.
     */
    val textDisabled: Color
    val textPlaceholder: Color
    val textEmphasis: Color
    val textHighlight: Color
    val textOverlayBlack: Color
    val textOverlayWhite: Color
    val textPrimary: Color
    val textSecondary: Color
    val textTertiary: Color
    /**
     * orangeMediumShadow reads R.color.shadowOrange from resources, not this token, so changing a
     * theme's shadowOrange does not change that shadow.
     */
    val shadowGray: Color
    val shadowOrange: Color
}
