package com.solvedex.push.constant

/** Resources a game may add to change its notifications: [value] is the resource name. */
enum class PushResourceConstant(val value: String) {
    /** The notification's small icon (drawable); without it the app icon is used. */
    SMALL_ICON("ovensdk_push_small_icon"),
}
