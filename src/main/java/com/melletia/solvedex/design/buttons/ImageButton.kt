/*
 * Draws an outlined Material button sized to a square of the given Dp with no content padding. It
 * holds only an icon of the painter, so the image takes the whole button. The border comes from
 * the outline enum and is null for NONE.
 */
package com.melletia.solvedex.design.buttons

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A square button of the given size whose image fills it, tinted with the content color of colors.
 */
@Composable
fun ImageButton(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    outline: ImageButtonOutline = ImageButtonOutline.NONE,
    size: Dp,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.size(size),
        enabled = enabled,
        border = outline.border,
        colors = colors,
        contentPadding = PaddingValues(0.dp),
    ) {
        // Accessibility services read no label for this image; a caller that needs one must set
        // semantics on the modifier.
        Icon(painter = painter, contentDescription = null)
    }
}
