/*
 * Exposes the app's ColorTheme colors by looking each one up from Android color resources through
 * the Context it holds. Each property is a getter with no backing field, so every read calls
 * getColor again and nothing is cached. getColor is the only place that uses the Context, and it
 * chooses the lookup call by platform API level.
 */
package com.melletia.solvedex.design.theme

import android.content.Context
import android.os.Build
import androidx.compose.ui.graphics.Color
import com.melletia.solvedex.design.R

/**
 * The class is open, so a subclass can override single colors and keep the rest resource-backed.
 * The Context is held for the life of the instance.
 */
open class SolveDexColorTheme(
    private val context: Context,
) : ColorTheme {
    // primary
    override val primaryBase: Color get() = getColor(R.color.primaryBase)

    override val primaryDark: Color get() = getColor(R.color.primaryDark)

    override val primaryLight: Color get() = getColor(R.color.primaryLight)

    override val primaryLighter: Color get() = getColor(R.color.primaryLighter)

    override val primaryLightest: Color get() = getColor(R.color.primaryLightest)

    override val primaryTransparent: Color get() = getColor(R.color.primaryTransparent)

    // background
    override val backgroundActive: Color get() = getColor(R.color.backgroundActive)

    /**
     * Like every property here, this lookup runs on each access, so repeated reads during
     * composition repeat the resource lookup.
     */
    override val backgroundBase: Color get() = getColor(R.color.backgroundBase)

    override val backgroundBtnDisabled: Color get() = getColor(R.color.backgroundBtnDisabled)

    override val backgroundElevation: Color get() = getColor(R.color.backgroundElevation)

    override val backgroundEmphasis: Color get() = getColor(R.color.backgroundEmphasis)

    override val backgroundFormDisabled: Color get() = getColor(R.color.backgroundFormDisabled)

    override val backgroundHover: Color get() = getColor(R.color.backgroundHover)

    override val backgroundIcon: Color get() = getColor(R.color.backgroundIcon)

    override val backgroundIconWeak: Color get() = getColor(R.color.backgroundIconWeak)

    override val backgroundLineBase: Color get() = getColor(R.color.backgroundLineBase)

    override val backgroundLineWeak: Color get() = getColor(R.color.backgroundLineWeak)

    override val backgroundModal: Color get() = getColor(R.color.backgroundModal)

    override val backgroundOverlayDark: Color get() = getColor(R.color.backgroundOverlayDark)

    override val backgroundOverlayLight: Color get() = getColor(R.color.backgroundOverlayLight)

    override val backgroundOverlayLightest: Color get() = getColor(R.color.backgroundOverlayLightest)

    override val backgroundOverlay: Color get() = getColor(R.color.backgroundOverlay)

    // status
    override val statusBest: Color get() = getColor(R.color.statusBest)

    override val statusError: Color get() = getColor(R.color.statusError)

    override val statusSuccess: Color get() = getColor(R.color.statusSuccess)

    override val statusWarning: Color get() = getColor(R.color.statusWarning)

    // text
    override val textDisabled: Color get() = getColor(R.color.textDisabled)

    override val textPlaceholder: Color get() = getColor(R.color.textPlaceholder)

    override val textEmphasis: Color get() = getColor(R.color.textEmphasis)

    override val textHighlight: Color get() = getColor(R.color.textHighlight)

    override val textOverlayBlack: Color get() = getColor(R.color.textOverlayBlack)

    override val textOverlayWhite: Color get() = getColor(R.color.textOverlayWhite)

    override val textPrimary: Color get() = getColor(R.color.textPrimary)

    override val textSecondary: Color get() = getColor(R.color.textSecondary)

    override val textTertiary: Color get() = getColor(R.color.textTertiary)

    // shadow
    override val shadowGray: Color get() = getColor(R.color.shadowGray)

    override val shadowOrange: Color get() = getColor(R.color.shadowOrange)

    /**
     * Turns a color resource id into a Compose Color from its packed ARGB int, so a resource of
     * 0xFF112233 gives a fully opaque color. An id that is not a color resource in these resources
     * makes the lookup throw Resources.NotFoundException.
     */
    private fun getColor(id: Int): Color {
        // Context.getColor exists only from API 23 (M), so older devices must take the Resources
        // path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor resolves the color against the context's theme.
            Color(context.getColor(id))
        } else {
            // Resources.getColor(int) takes no theme. The annotation only silences the deprecation
            // warning.
            @Suppress("DEPRECATION")
            Color(context.resources.getColor(id))
        }
    }
}
