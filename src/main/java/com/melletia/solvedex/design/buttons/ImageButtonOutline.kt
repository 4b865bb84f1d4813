package com.melletia.solvedex.design.buttons

import androidx.compose.foundation.BorderStroke

/**
 * The outline drawn around an ImageButton; NONE draws none.
 */
enum class ImageButtonOutline(val border: BorderStroke?) {
    /**
     * A null border means OutlinedButton draws no outline.
     */
    NONE(null),
}
