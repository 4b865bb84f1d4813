package com.solvedex.melletia.theme

enum class ThemeType { CWC, SOLVEDEX }

/** The theme of the SDK's screens, set by SolveDexSDK.initialize. */
object ThemeManager {
    /**
     * SOLVEDEX until initialize sets another type.
     */
    var type: ThemeType = ThemeType.SOLVEDEX
}
