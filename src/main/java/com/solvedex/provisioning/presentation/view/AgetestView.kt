/*
 * Builds an age-check dialog in Compose: a fixed-width rounded surface holds either a picker for
 * an age from 0 to 100 or a warning that quotes a minimum age and offers a retry. AgeCheck keeps
 * the chosen age as saveable float state, changed by minus/plus buttons or a slider, and passes
 * its integer part to the caller on confirm. Warning fills a title template with the minimum age
 * and highlights every digit in the text. The preview switches between the two screens with one
 * boolean state: confirm shows the warning and retry shows the picker again.
 */
package com.solvedex.provisioning.presentation.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.solvedex.core.SolveDexSDK
import com.solvedex.provisioning.R
import com.melletia.solvedex.design.buttons.ImageButton
import com.melletia.solvedex.design.buttons.ImageButtonOutline
import com.melletia.solvedex.design.buttons.RoundedButton
import com.melletia.solvedex.design.buttons.RoundedButtonColor
import com.melletia.solvedex.design.buttons.RoundedButtonType
import com.melletia.solvedex.design.foundation.Typography
import com.melletia.solvedex.design.foundation.orangeMediumShadow
import com.melletia.solvedex.design.input.Slider
import com.melletia.solvedex.design.theme.ColorTheme

/**
 * The surface is 312dp wide with 16dp corners and the theme's base background. Content is drawn
 * with no padding, so each screen sets its own. The default theme is read from
 * SolveDexSDK.colorTheme each time the function is composed.
 */
@Composable
fun AgetestLayout(theme: ColorTheme = SolveDexSDK.colorTheme, content: @Composable () -> Unit) {

    Surface (
        modifier = Modifier.width(312.dp),
        shape = RoundedCornerShape(16.dp),
        color = theme.backgroundBase) {
        content()
    }
}


@Composable
fun AgeCheck(theme: ColorTheme = SolveDexSDK.colorTheme,
             onAgeCheck: (Int) -> Unit = { _: Int -> }) {

    // The age is a float because the slider works on a 0f..100f range. The buttons step it by
    // whole units, but the slider can set fractions such as 37.6. The display and the confirm
    // callback both use toInt, which truncates, so 37.6 shows and reports as 37. rememberSaveable
    // keeps the value across configuration changes.
    var selectedAge by rememberSaveable { mutableStateOf(0f) }

    // A transparent background means the icon buttons draw only their glyph. Disabled buttons take
    // the theme's disabled text color.
    val buttonColors = ButtonDefaults.outlinedButtonColors(
        backgroundColor = Color.Transparent,
        contentColor = theme.textSecondary,
        disabledContentColor = theme.textDisabled)

    // The minus button is disabled when the integer part reads 0, and plus when it reads 100.
    // Their click handlers also refuse to step below 0 or above 100. Confirm hands
    // selectedAge.toInt() to onAgeCheck and does not compare it with any minimum itself.
    Column(modifier = Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = {
            Text(text = stringResource(id = R.string.solvedex_agecheck_title),
                color = theme.textPrimary, fontWeight = FontWeight.Medium,
                style = Typography.medium)
            Spacer(modifier = Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    ImageButton(
                        painter = painterResource(id = com.melletia.solvedex.design.R.drawable.minus),
                        onClick = { if (selectedAge > 0) selectedAge -= 1 },
                        modifier = Modifier.testTag("btn_minus"),
                        colors = buttonColors,
                        outline = ImageButtonOutline.NONE,
                        size = 40.dp,
                        enabled = (selectedAge.toInt() != 0))
                    Text(text = selectedAge.toInt().toString(), color = theme.textEmphasis,
                        fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
                        style = Typography.xxxLarge)
                    ImageButton(
                        painter = painterResource(id = com.melletia.solvedex.design.R.drawable.plus),
                        onClick = { if (selectedAge < 100) selectedAge += 1 },
                        modifier = Modifier.testTag("btn_plus"),
                        colors = buttonColors,
                        outline = ImageButtonOutline.NONE,
                        size = 40.dp,
                        enabled = (selectedAge.toInt() != 100)
                    )
                })
            Slider(
                value = selectedAge, range = 0f..100f,
                modifier = Modifier.testTag("btn_ctrl"),
                colorInactive = theme.backgroundLineWeak,
                colorActive = theme.primaryBase,
                onValueChange = { selectedAge = it })

            RoundedButton(
                content = stringResource(R.string.solvedex_confirm),
                onClick = { onAgeCheck(selectedAge.toInt()) },
                modifier = Modifier
                    .testTag("btn_ok")
                    .fillMaxWidth()
                    .orangeMediumShadow(),
                type = RoundedButtonType.CALLTOACTION,
                colors = RoundedButtonColor(
                    contentColor = theme.textOverlayWhite,
                    backgroundColor = theme.primaryBase
                ),
                paddings = PaddingValues(vertical = 13.dp))
        })
}

/**
 * minAge is used only to fill the title text, and backToCheck runs when the retry button is
 * pressed.
 */
@Composable
fun Warning(minAge: Int, theme: ColorTheme = SolveDexSDK.colorTheme, backToCheck: () -> Unit) {

    // The "{0}" placeholder in the title is replaced with the minimum age, so 13 produces "13".
    // Two newlines then separate the title from the description.
    val description: String = stringResource(id = R.string.solvedex_agecheck_retry_title)
        .replace("{0}", minAge.toString()) + "\n\n" +
            stringResource(id = R.string.solvedex_agecheck_retry_desc)
    // Digits in the message are drawn in the highlight color
    val message: AnnotatedString = buildAnnotatedString {
        // The text is walked one character at a time, so a multi-digit age such as 13 becomes two
        // adjacent highlighted spans. Digits that come from the description string are highlighted
        // too, not only the minimum age.
        description.toCharArray().forEach {
            if (it.isDigit()) {
                withStyle(style = SpanStyle(color = theme.textHighlight)) {
                    append(it)
                }
            } else {
                append(it)
            }
        }
    }

    // Padding matches AgeCheck, so the two screens line up inside the same layout.
    Column(modifier = Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = {
            Text(text = message,
                color = theme.textPrimary, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                style = Typography.medium)
            Spacer(modifier = Modifier.height(20.dp))

            RoundedButton(
                content = stringResource(R.string.solvedex_reenter),
                onClick = { backToCheck() },
                modifier = Modifier
                    .testTag("btn_retry")
                    .fillMaxWidth()
                    .orangeMediumShadow(),
                type = RoundedButtonType.CALLTOACTION,
                colors = RoundedButtonColor(
                    contentColor = theme.textOverlayWhite,
                    backgroundColor = theme.primaryBase
                ),
                paddings = PaddingValues(vertical = 13.dp))
        })
}

@PreviewLightDark
@Composable
fun Check_Preview() {

    // Plain remember is used here, so the preview's screen choice is not saved across recreation.
    // True shows the picker.
    var agetest = remember { mutableStateOf(true) }

    AgetestLayout(
        content = {
            if (agetest.value) {
                // The confirm callback ignores the age it receives and always switches to the
                // warning.
                AgeCheck(
                    onAgeCheck = { agetest.value = false; })
            } else {
                // The warning is shown with 13 as the minimum age. When retry sets the flag back,
                // a fresh AgeCheck starts at 0, because its saveable state was dropped when it
                // left composition.
                Warning(13, backToCheck = { agetest.value = true })
            }
        }
    )
}
