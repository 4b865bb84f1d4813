package com.melletia.solvedex.design.buttons

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.melletia.solvedex.design.foundation.Typography

/**
 * The kind of a RoundedButton; it sets the label's text style.
 */
enum class RoundedButtonType(val textStyle: TextStyle) {
    /**
     * The copy keeps the medium style's size and other attributes and changes only the weight.
     */
    CALLTOACTION(Typography.medium.copy(fontWeight = FontWeight.Bold)),
}
