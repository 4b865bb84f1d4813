/*
 * Builds a flat Material button with no elevation, corners rounded by the radiusMedium dimension
 * and a 1 dp border in the outline colour. Its colours come from RoundedButtonColor and its text
 * style from RoundedButtonType.
 */
package com.melletia.solvedex.design.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melletia.solvedex.design.R

/**
 * A flat button with rounded corners showing the text content. Disabled colors left null in
 * colors fall back to the enabled ones.
 */
@Composable
fun RoundedButton(
    content: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: RoundedButtonType,
    colors: RoundedButtonColor,
    paddings: PaddingValues = PaddingValues(horizontal = 16.dp),
    enabled: Boolean = true,
) {
    // The border is not part of ButtonColors, so it keeps outlineColor even when disabled. With
    // both disabled colours null, a disabled button is drawn exactly like an enabled one.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        elevation = null,
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.radiusMedium)),
        border = BorderStroke(1.dp, colors.outlineColor),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colors.backgroundColor,
            contentColor = colors.contentColor,
            disabledBackgroundColor = colors.disabledBackgroundColor ?: colors.backgroundColor,
            disabledContentColor = colors.disabledContentColor ?: colors.contentColor,
        ),
        contentPadding = paddings,
    ) {
        // Centred text matters when the label wraps over several lines.
        Text(text = content, textAlign = TextAlign.Center, style = type.textStyle)
    }
}
