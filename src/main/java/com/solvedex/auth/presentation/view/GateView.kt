/*
 * Draws a login gate screen in Jetpack Compose: a logo, an optional link back to previously used
 * accounts, and a column with one sign-in option per allowed login platform. GateView picks a
 * portrait or landscape arrangement from isPortrait, and both arrangements end in the same
 * LoginButtonsColumn. That column maps each LoginPlatform, in the order of the given array, to a
 * styled control and reports the tapped platform through loginButtonClicked. Five platforms get
 * buttons built on BaseRoundedButton, each with its own icon, colors and border, while the guest
 * option is plain clickable text. Nothing is remembered between compositions, so every tap goes
 * straight to the caller's lambdas.
 */
package com.solvedex.auth.presentation.view

import android.content.res.Resources
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.solvedex.auth.R
import com.solvedex.auth.domain.model.LoginPlatform
import com.solvedex.melletia.theme.ThemeManager
import com.solvedex.melletia.theme.ThemeType
import com.melletia.solvedex.design.foundation.Typography

/**
 * The resources default reads the current context during composition, so callers only pass their
 * own Resources when strings must come from elsewhere. deviceIdpLoginClicked is handed on as
 * prevAccountLoginClicked and fires when the previous-accounts row is tapped.
 */
@Composable
fun GateView(
    isPortrait: Boolean,
    allowedLoginPlatform: Array<LoginPlatform>,
    havePreviousAccounts: Boolean,
    resources: Resources = LocalContext.current.resources,
    deviceIdpLoginClicked: () -> Unit = {},
    loginButtonClicked: (LoginPlatform) -> Unit = {}
) {
    // Both branches pass the same five arguments in the same order, so the two layouts differ only
    // in how they place the logo, the link and the buttons.
    if (isPortrait) {
        PortraitGate(allowedLoginPlatform, resources, havePreviousAccounts, deviceIdpLoginClicked, loginButtonClicked)
    } else {
        LandscapeGate(allowedLoginPlatform, resources, havePreviousAccounts, deviceIdpLoginClicked, loginButtonClicked)
    }
}

/**
 * Puts the logo and the optional previous-account link in a left column and the login buttons to
 * their right, with a fixed 112dp gap between them. Both children align to the top.
 */
@Composable
private fun LandscapeGate(
    allowedLoginPlatform: Array<LoginPlatform>,
    resources: Resources,
    havePreviousAccounts: Boolean,
    prevAccountLoginClicked: () -> Unit,
    loginButtonClicked: (LoginPlatform) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(112.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The 6dp top padding on the logo is applied only in this layout, which shifts the
            // logo down slightly relative to the top of the button column beside it.
            Image(
                painter = painterResource(id = R.drawable.logo_solvedex_white),
                contentDescription = null,
                modifier = Modifier
                    .width(160.dp)
                    .padding(top = 6.dp)
            )

            // When there are no previous accounts, nothing takes the row's place here, unlike the
            // portrait layout. The buttons sit beside the logo rather than below it, so their
            // vertical position does not depend on this row.
            if (havePreviousAccounts) {
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp, bottom = 41.dp)
                        .clickable(onClick = prevAccountLoginClicked),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = com.melletia.solvedex.design.R.drawable.arrow_left),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colorResource(id = com.melletia.solvedex.design.R.color.backgroundBase)
                    )
                    Text(
                        text = resources.getString(R.string.solvedex_button_existingaccount_login),
                        style = Typography.small,
                        color = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        LoginButtonsColumn(allowedLoginPlatform, resources, loginButtonClicked)
    }
}

/**
 * Stacks the logo, the optional previous-account link and the buttons in one horizontally centered
 * column.
 */
@Composable
private fun PortraitGate(
    allowedLoginPlatform: Array<LoginPlatform>,
    resources: Resources,
    havePreviousAccounts: Boolean,
    prevAccountLoginClicked: () -> Unit,
    loginButtonClicked: (LoginPlatform) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(id = R.drawable.logo_solvedex_white),
            contentDescription = null,
            modifier = Modifier.width(160.dp)
        )

        if (havePreviousAccounts) {
            Row(
                modifier = Modifier
                    .padding(top = 16.dp, bottom = 41.dp)
                    .clickable(onClick = prevAccountLoginClicked),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = com.melletia.solvedex.design.R.drawable.arrow_left),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colorResource(id = com.melletia.solvedex.design.R.color.backgroundBase)
                )
                Text(
                    text = resources.getString(R.string.solvedex_button_existingaccount_login),
                    style = Typography.small,
                    color = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite),
                    fontWeight = FontWeight.Bold
                )
            }
        } else {
            // This fills vertical space where the previous-account row would otherwise be, so the
            // buttons still start well below the logo. The row itself takes 16dp above and 41dp
            // below its content.
            Spacer(modifier = Modifier.padding(top = 80.dp))
        }

        LoginButtonsColumn(allowedLoginPlatform, resources, loginButtonClicked)
    }
}

@Composable
private fun LoginButtonsColumn(
    allowedLoginPlatform: Array<LoginPlatform>,
    resources: Resources,
    loginButtonClicked: (LoginPlatform) -> Unit
) {
    // At six or more platforms the layout tightens. For example, with six entries the gap between
    // buttons drops from 16dp to 10dp, and the guest text's top padding drops from 22dp to 14dp.
    val shouldSmallPadding: Boolean = allowedLoginPlatform.size >= 6

    Column(
        verticalArrangement = Arrangement.spacedBy(if (shouldSmallPadding) 10.dp else 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Buttons appear in array order. A platform listed twice gets two buttons, and an empty
        // array leaves an empty column.
        for (type in allowedLoginPlatform) {
            // Any LoginPlatform value other than the six matched here falls into the empty else
            // branch and draws nothing.
            when (type) {
                LoginPlatform.Google -> {
                    // Each lambda passes a fixed constant rather than the loop variable, so the
                    // callback receives exactly the platform whose button was tapped.
                    GoogleLoginButton(resources.getString(R.string.devplaysdk_socialauth_google)) {
                        loginButtonClicked(LoginPlatform.Google)
                    }
                }
                LoginPlatform.GooglePlay -> {
                    GooglePlayLoginButton(resources.getString(R.string.devplaysdk_socialauth_googleplaygame)) {
                        loginButtonClicked(LoginPlatform.GooglePlay)
                    }
                }
                LoginPlatform.Apple -> {
                    AppleLoginButton(resources.getString(R.string.devplaysdk_socialauth_apple)) {
                        loginButtonClicked(LoginPlatform.Apple)
                    }
                }
                LoginPlatform.Facebook -> {
                    FacebookLoginButton(resources.getString(R.string.devplaysdk_socialauth_facebook)) {
                        loginButtonClicked(LoginPlatform.Facebook)
                    }
                }
                LoginPlatform.SolveDex -> {
                    EmailLoginButton(resources.getString(R.string.devplaysdk_socialauth_email)) {
                        loginButtonClicked(LoginPlatform.SolveDex)
                    }
                }
                LoginPlatform.Guest -> {
                    // Guest is the only option that receives shouldSmallPadding, because its
                    // spacing is set by its own top padding.
                    GuestLoginButton(resources.getString(R.string.devplaysdk_socialauth_guest), shouldSmallPadding) {
                        loginButtonClicked(LoginPlatform.Guest)
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Every branded button has the same fixed size of 280 by 40dp and takes its corner radius from the
 * design library. The default border is a 1dp black stroke at 20% alpha. After 9dp of vertical
 * content padding on each side, 22dp of height remains for the icon and label.
 */
@Composable
private fun BaseRoundedButton(painter: Painter, text: String, backgroundColor: Color, textColor: Color, border: BorderStroke = BorderStroke(1.dp, Color.Black.copy(alpha = 0.2f)), onClick: () -> Unit = {}) {
    Button(
        onClick = onClick,
        modifier = Modifier.size(width = 280.dp, height = 40.dp),
        shape = RoundedCornerShape(dimensionResource(id = com.melletia.solvedex.design.R.dimen.radiusExtraLarge)),
        border = border,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 9.dp)
    ) {
        // The Box stacks two layers. The full-width Row pins the 16dp icon to the start edge, and
        // the Text is centered on its own, so the label sits in the middle of the button no matter
        // how wide the icon is.
        Box(contentAlignment = Alignment.Center) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
            Text(
                text = text,
                style = Typography.small,
                color = textColor,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun GoogleLoginButton(text: String, onClick: () -> Unit) {
    // Google pairs a multicolor icon with the emphasis text color, while the other branded buttons
    // use white overlay text.
    val painter = painterResource(id = R.drawable.icon_google_color)

    val backgroundColor = colorResource(id = R.color.button_google_login)
    val textColor = colorResource(id = com.melletia.solvedex.design.R.color.textEmphasis)

    BaseRoundedButton(painter, text, backgroundColor, textColor, onClick = onClick)
}

@Composable
private fun GooglePlayLoginButton(text: String, onClick: () -> Unit) {
    // ThemeManager.type is read each time this composes. The CWC theme gets its own background
    // color, and every other theme uses the default.
    val backgroundColor = when (ThemeManager.type) {
        ThemeType.CWC -> colorResource(id = R.color.button_google_play_login_cwc)
        else -> colorResource(id = R.color.button_google_play_login)
    }
    val painter = painterResource(id = R.drawable.icon_googleplay_filled)

    val textColor = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite)

    BaseRoundedButton(painter, text, backgroundColor, textColor, onClick = onClick)
}

@Composable
private fun AppleLoginButton(text: String, onClick: () -> Unit) {
    val painter = painterResource(id = R.drawable.icon_apple_white)

    val backgroundColor = colorResource(id = R.color.button_apple_login)
    val textColor = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite)
    // Apple is the only button that replaces the default dark border, using white at 30% alpha
    // instead. That is why it passes border and onClick by position.
    val border = BorderStroke(1.dp, Color.White.copy(alpha = 0.3f))

    BaseRoundedButton(painter, text, backgroundColor, textColor, border, onClick)
}

@Composable
private fun FacebookLoginButton(text: String, onClick: () -> Unit) {
    val painter = painterResource(id = R.drawable.icon_facebook_white)

    val backgroundColor = colorResource(id = R.color.button_facebook_login)
    val textColor = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite)

    BaseRoundedButton(painter, text, backgroundColor, textColor, onClick = onClick)
}

@Composable
private fun EmailLoginButton(text: String, onClick: () -> Unit) {
    // Uses the same theme switch as the Google Play button, with separate colors for CWC and for
    // all other themes.
    val backgroundColor = when (ThemeManager.type) {
        ThemeType.CWC -> colorResource(id = R.color.button_email_login_cwc)
        else -> colorResource(id = R.color.button_email_login)
    }
    val painter = painterResource(id = R.drawable.icon_email_filled)

    val textColor = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite)

    BaseRoundedButton(painter, text, backgroundColor, textColor, onClick = onClick)
}

@Composable
private fun GuestLoginButton(text: String, shouldSmallPadding: Boolean, onClick: () -> Unit) {
    // Guest is styled as smaller semi-bold text, not a Button. The testTag gives UI tests a fixed
    // handle to find it. Because clickable comes before padding in the modifier chain, the top
    // padding is part of the tappable area.
    Text(text = text,
        style = Typography.xxSmall,
        color = colorResource(id = com.melletia.solvedex.design.R.color.textOverlayWhite),
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .testTag("signin_guest")
            .clickable(onClick = onClick)
            .padding(top = if (shouldSmallPadding) 14.dp else 22.dp))
}

/**
 * Both previews pass every LoginPlatform value with havePreviousAccounts true, so the link row and
 * the tighter spacing show whenever there are at least six values. The default resources and no-op
 * callbacks are used.
 */
@Preview(showBackground = true)
@Composable
private fun GateViewPreview_Landscape() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GateView(
            isPortrait = false,
            allowedLoginPlatform = LoginPlatform.values(),
            havePreviousAccounts = true
        )
    }
}

/**
 * Same inputs as the landscape preview, so the two previews differ only in layout.
 */
@Preview(showBackground = true)
@Composable
private fun GateViewPreview_Portrait() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GateView(
            isPortrait = true,
            allowedLoginPlatform = LoginPlatform.values(),
            havePreviousAccounts = true
        )
    }
}
