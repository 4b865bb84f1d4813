/*
 * Draws a two-state check control for Compose whose value is held by the caller: it receives the
 * current isOn value and reports the toggled value through onCheckedChange, keeping no state of
 * its own. Checkbox lays out a row with an optional label on the left or right and passes the box
 * itself to CheckableButton. CheckableButton picks between a bordered Material Button and a
 * borderless IconButton by style. Tapping the row or the box passes the negated isOn to the same
 * callback. A preview wires a switch to the enabled flag of three sample checkboxes that share one
 * state.
 */
package com.melletia.solvedex.design.input

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melletia.solvedex.design.R

@Composable
fun Checkbox(
    isOn: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Dp = 16.dp,
    labelDirection: LabelDirection = LabelDirection.Right,
    enabled: Boolean = true,
    activeColor: Color = colorResource(id = R.color.backgroundActive),
    offColor: Color = colorResource(id = R.color.backgroundIconWeak),
    style: CheckboxStyle = CheckboxStyle.Bordered,
    label: (@Composable RowScope.() -> Unit)? = null
) {

    // While enabled, a tap anywhere on the row, label included, toggles the value. When disabled,
    // a plain Modifier leaves the row inert, and the inner button is turned off separately through
    // its own enabled flag.
    val buttonModifier = if (enabled) {
        Modifier.clickable { onCheckedChange(!isOn) }
    } else {
        Modifier
    }

    // The caller's modifier comes first in the chain, so its size or padding is applied before the
    // click handling is added.
    Row(
        modifier = modifier.then(buttonModifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A label is drawn only on the side that matches labelDirection. A null label draws
        // neither the label nor its spacer, which leaves just the box.
        if (labelDirection == LabelDirection.Left && label != null) {
            label()
            Spacer(Modifier.width(14.dp))
        }

        // The box gets the same callback as the row, so tapping the box itself also toggles with
        // the negated isOn.
        CheckableButton(
            style = style,
            isOn = isOn,
            enabled = enabled,
            activeColor = activeColor,
            offColor = offColor,
            iconSize = iconSize,
            onCheckedChange = onCheckedChange,
        )

        if (labelDirection == LabelDirection.Right && label != null) {
            Spacer(Modifier.width(14.dp))
            label()
        }
    }
}

@Composable
private fun CheckableButton(
    style: CheckboxStyle,
    isOn: Boolean,
    enabled: Boolean,
    activeColor: Color,
    offColor: Color,
    iconSize: Dp,
    onCheckedChange: (Boolean) -> Unit
) {
    when (style) {
        // The box is fixed at iconSize on both axes, for example 16.dp by 16.dp. Zero content
        // padding lets the check icon fill that box. When on, the border is dropped and the fill
        // is activeColor. When off, the box keeps the base background and shows a 1.dp weak-line
        // outline.
        CheckboxStyle.Bordered -> Button(
            onClick = { onCheckedChange(!isOn) },
            modifier = Modifier.size(iconSize, iconSize),
            enabled = enabled,
            shape = RoundedCornerShape(dimensionResource(id = R.dimen.radiusXXSmall)),
            border = if (isOn) null else BorderStroke(
                1.dp, colorResource(
                    id = R.color.backgroundLineWeak
                )
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = if (isOn) {
                    // When disabled, this fill is replaced by disabledBackgroundColor, which still
                    // differs between on and off.
                    activeColor
                } else {
                    colorResource(
                        id = R.color.backgroundBase
                    )
                },
                contentColor = colorResource(R.color.backgroundBase),
                disabledBackgroundColor = colorResource(
                    id = if (isOn) R.color.backgroundBtnDisabled
                    else R.color.backgroundFormDisabled
                ),
                disabledContentColor = colorResource(id = R.color.backgroundBase)
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The check appears only when on, so an off box is empty.
            if (isOn) Icon(
                painter = painterResource(id = R.drawable.check),
                contentDescription = ""
            )
        }
        // Here the background is transparent, and only the icon's tint shows the state.
        CheckboxStyle.Borderless -> IconButton(
            onClick = { onCheckedChange(!isOn) },
            modifier = Modifier
                .size(iconSize, iconSize)
                .background(Color.Transparent),
            enabled = enabled
        ) {
            // The icon is drawn in every state. When disabled it takes the disabled color whatever
            // isOn is, so on and off look the same.
            Icon(
                painter = painterResource(id = R.drawable.check),
                contentDescription = "",
                tint = if (enabled) {
                    if (isOn) activeColor else offColor
                } else {
                    colorResource(id = R.color.backgroundBtnDisabled)
                }
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun CheckboxPreview() {

    // checkActive drives enabled for all three samples. checkbox1 is shared, so toggling any one
    // sample updates all three.
    val checkActive = remember { mutableStateOf(true) }

    val checkbox1 = remember {
        mutableStateOf(false)
    }


    Column(
        modifier = Modifier.padding(30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Turning the switch off disables every sample at once.
        Switch(checked = checkActive.value, onCheckedChange = { checkActive.value = it })
        Spacer(modifier = Modifier.height(20.dp))

        Checkbox(
            isOn = checkbox1.value,
            onCheckedChange = { checkbox1.value = it },
            enabled = checkActive.value,
            activeColor = Color.Blue
        ) {
            Text(text = "Checkbox1 Right")
        }

        Spacer(modifier = Modifier.height(10.dp))

        // This sample uses the borderless style, so when it is off it is tinted with the default
        // offColor.
        Checkbox(
            isOn = checkbox1.value,
            onCheckedChange = { checkbox1.value = it },
            enabled = checkActive.value,
            activeColor = Color.Red,
            style = CheckboxStyle.Borderless,
        ) {
            Text(text = "Checkbox2 Right")
        }

        Spacer(modifier = Modifier.height(10.dp))


        // This sample places its label before the box.
        Checkbox(
            isOn = checkbox1.value,
            onCheckedChange = { checkbox1.value = it },
            enabled = checkActive.value,
            activeColor = Color.Magenta,
            labelDirection = LabelDirection.Left,
        ) {
            Text(text = "Checkbox3 Left")
        }
    }
}
