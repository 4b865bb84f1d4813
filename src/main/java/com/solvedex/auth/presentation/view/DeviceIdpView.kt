/*
 * Draws the screen that lists accounts previously used on this device, letting the user log in
 * again with one, remove one, or start a new login. DeviceIdpView chooses a portrait or a
 * landscape arrangement from isPortrait, and both wrap the same DeviceBaseAccountList. The three
 * callbacks are passed down unchanged, so every tap ends up with whoever calls DeviceIdpView. No
 * state is kept here: each recomposition rebuilds the rows from deviceBaseAccounts, and all text
 * is read from the given Resources.
 */
package com.solvedex.auth.presentation.view

import android.content.res.Resources
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.solvedex.auth.domain.model.LoginPlatform
import com.solvedex.auth.presentation.data.DeviceIdpLoginUiData
import com.solvedex.auth.presentation.data.LastLoginDateType
import com.melletia.solvedex.design.R
import com.melletia.solvedex.design.foundation.Typography

/**
 * resources defaults to the current context's resources, read at composition time, and the
 * callbacks default to no-ops, so the previews can call this with only layout data.
 */
@Composable
fun DeviceIdpView(
    isPortrait: Boolean,
    deviceBaseAccounts: List<DeviceIdpLoginUiData>,
    resources: Resources = LocalContext.current.resources,
    newAccountLoginClicked: () -> Unit = {},
    deviceIdpLoginClicked: (platform: LoginPlatform, authId: Long, email: String, canAutoLogin: Boolean) -> Unit = { _, _, _, _ -> },
    deleteButtonClicked: (authId: Long) -> Unit = {}
) {
    // The caller decides orientation; nothing here measures the screen, so a wrong flag simply
    // shows the other arrangement.
    if (isPortrait) {
        PortraitDeviceIdp(
            deviceBaseAccounts = deviceBaseAccounts,
            resources = resources,
            newAccountLoginClicked = newAccountLoginClicked,
            deviceIdpLoginClicked = deviceIdpLoginClicked,
            deleteButtonClicked = deleteButtonClicked
        )
    } else {
        LandscapeDeviceIdp(
            deviceBaseAccounts = deviceBaseAccounts,
            resources = resources,
            newAccountLoginClicked = newAccountLoginClicked,
            deviceIdpLoginClicked = deviceIdpLoginClicked,
            deleteButtonClicked = deleteButtonClicked
        )
    }
}

/**
 * Stacks the logo, the description and the account list in one column, centered horizontally and
 * filling the available height.
 */
@Composable
fun PortraitDeviceIdp(
    deviceBaseAccounts: List<DeviceIdpLoginUiData>,
    resources: Resources,
    newAccountLoginClicked: () -> Unit,
    deviceIdpLoginClicked: (platform: LoginPlatform, authId: Long, email: String, canAutoLogin: Boolean) -> Unit,
    deleteButtonClicked: (authId: Long) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Takes 26% of the column's available height before the logo, so the content starts about
        // a quarter of the way down; on an 800dp tall area that is about 208dp.
        Spacer(modifier = Modifier.fillMaxHeight(0.26f))
        Image(
            painter = painterResource(id = com.solvedex.auth.R.drawable.logo_solvedex_white),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp),
        )
        // The two description strings are joined with a space into one centered paragraph, while
        // the landscape layout joins them with a newline; the 42dp bottom padding separates it
        // from the list.
        Text(
            text = resources.getString(com.solvedex.auth.R.string.solvedex_auth_existingaccount_desc1) + " " +
                    resources.getString(com.solvedex.auth.R.string.solvedex_auth_existingaccount_desc2),
            modifier = Modifier
                .padding(top = 16.dp, bottom = 42.dp),
            style = Typography.small,
            color = colorResource(id = R.color.textDisabled),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        DeviceBaseAccountList(
            resources = resources,
            deviceBaseAccounts = deviceBaseAccounts,
            newAccountLoginClicked = newAccountLoginClicked,
            deviceIdpLoginClicked = deviceIdpLoginClicked,
            deleteButtonClicked = deleteButtonClicked
        )
    }
}

/**
 * Puts the logo and description on the left and the account list on the right, 112dp apart, with
 * both tops aligned.
 */
@Composable
fun LandscapeDeviceIdp(
    deviceBaseAccounts: List<DeviceIdpLoginUiData>,
    resources: Resources,
    newAccountLoginClicked: () -> Unit,
    deviceIdpLoginClicked: (platform: LoginPlatform, authId: Long, email: String, canAutoLogin: Boolean) -> Unit,
    deleteButtonClicked: (authId: Long) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(112.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
        ) {
            // The 6dp top padding lowers the logo slightly so it lines up with the list's first
            // divider across the row.
            Image(
                painter = painterResource(id = com.solvedex.auth.R.drawable.logo_solvedex_white),
                contentDescription = null,
                modifier = Modifier
                    .width(160.dp)
                    .padding(top = 6.dp),
            )
            // A spacer with no size and only 16dp top padding, giving a 16dp vertical gap between
            // logo and text.
            Spacer(modifier = Modifier.padding(top = 16.dp))
            // Left-aligned and split over two lines by the newline, and colored textPlaceholder
            // rather than the portrait textDisabled.
            Text(
                text = resources.getString(com.solvedex.auth.R.string.solvedex_auth_existingaccount_desc1) + "\n" +
                        resources.getString(com.solvedex.auth.R.string.solvedex_auth_existingaccount_desc2),
                style = Typography.small,
                color = colorResource(id = R.color.textPlaceholder),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left
            )
        }
        DeviceBaseAccountList(
            deviceBaseAccounts = deviceBaseAccounts,
            resources = resources,
            newAccountLoginClicked = newAccountLoginClicked,
            deviceIdpLoginClicked = deviceIdpLoginClicked,
            deleteButtonClicked = deleteButtonClicked
        )
    }
}

/**
 * Builds a 280dp wide column with one block per account in list order, each preceded by a divider,
 * then a closing divider and the new-account row. With an empty list only that closing divider and
 * the new-account row appear.
 */
@Composable
fun DeviceBaseAccountList(
    deviceBaseAccounts: List<DeviceIdpLoginUiData>,
    resources: Resources,
    newAccountLoginClicked: () -> Unit,
    deviceIdpLoginClicked: (platform: LoginPlatform, authId: Long, email: String, canAutoLogin: Boolean) -> Unit,
    deleteButtonClicked: (authId: Long) -> Unit = {},
) {
    Column(
        modifier = Modifier
            .width(280.dp)
    ) {
        // Rows are emitted without keys, so Compose tracks them by position; removing an account
        // shifts the remaining rows up.
        deviceBaseAccounts.forEach { deviceBaseAccount ->
            Column(
            ) {
                Divider(
                    color = colorResource(id = R.color.backgroundBase).copy(alpha = 0.4f),
                    thickness = 1.dp,
                )
                // Horizontal padding of 4dp leaves 272dp inside the 280dp list: 238dp info column
                // plus 14dp gap plus the 20dp delete button fills it exactly.
                Row(
                    modifier = Modifier
                        .padding(vertical = 16.dp, horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Only this info column is clickable, not the whole row, so tapping the delete
                    // button never also starts a login. The click hands the account's platform,
                    // id, email and auto-login flag to the caller.
                    Column(
                        modifier = Modifier
                            .width(238.dp)
                            .clickable(onClick = {
                                deviceIdpLoginClicked(
                                    deviceBaseAccount.idp,
                                    deviceBaseAccount.id,
                                    deviceBaseAccount.email,
                                    deviceBaseAccount.canAutoLogin
                                )
                            }),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Picks a platform icon; for any platform not listed the value is
                            // null, no icon is drawn and the email starts at the left edge.
                            val iconId: Int? = when (deviceBaseAccount.idp) {
                                LoginPlatform.GooglePlay -> com.solvedex.auth.R.drawable.icon_googleplay_color
                                LoginPlatform.Google -> com.solvedex.auth.R.drawable.icon_google_color
                                LoginPlatform.Facebook -> com.solvedex.auth.R.drawable.icon_facebook_color
                                LoginPlatform.Apple -> com.solvedex.auth.R.drawable.icon_apple_white
                                LoginPlatform.SolveDex -> com.solvedex.auth.R.drawable.icon_email_outlined
                                else -> null
                            }
                            iconId?.let {
                                // Icon is 16dp plus 4dp end padding; the 3dp top padding nudges it
                                // down to sit level with the text.
                                Image(
                                    painter = painterResource(id = iconId),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(end = 4.dp, top = 3.dp)
                                        .size(16.dp)
                                )
                            }
                            // Capping the email at 200dp keeps the line within the column: 20dp
                            // icon slot plus 200dp text plus 18dp arrow with its padding equals
                            // the 238dp column width. Longer addresses wrap instead of pushing the
                            // arrow out.
                            Text(
                                modifier = Modifier
                                    .widthIn(min = 0.dp, max = 200.dp),
                                text = deviceBaseAccount.email,
                                style = Typography.small,
                                color = colorResource(id = R.color.textOverlayWhite),
                                fontWeight = FontWeight.SemiBold
                            )
                            Icon(
                                modifier = Modifier
                                    .padding(start = 2.dp, top = 3.dp)
                                    .size(16.dp),
                                painter = painterResource(id = R.drawable.arrow_right),
                                contentDescription = null,
                                tint = colorResource(id = R.color.backgroundBase)
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Turns the last-login value into display text. Today uses a fixed
                            // string, DaysAgo and MonthsAgo format their amount into a resource
                            // string (MonthsAgo(3) passes 3 to access_date_nmonth), and YearsAgo
                            // shows its own date text unchanged. Because this when is used as a
                            // value without an else, any new LastLoginDateType case must get a
                            // branch here before the code compiles.
                            val lastLoginDateString = when (val lastLoginDateType = deviceBaseAccount.lastLoginDate) {
                                LastLoginDateType.Today -> resources.getString(com.solvedex.auth.R.string.access_date_today)
                                is LastLoginDateType.DaysAgo -> resources.getString(
                                    com.solvedex.auth.R.string.access_date_nday,
                                    lastLoginDateType.amount
                                )

                                is LastLoginDateType.MonthsAgo -> resources.getString(
                                    com.solvedex.auth.R.string.access_date_nmonth,
                                    lastLoginDateType.amount
                                )

                                is LastLoginDateType.YearsAgo -> lastLoginDateType.date
                            }
                            Text(
                                text = lastLoginDateString,
                                style = Typography.xxSmall,
                                color = colorResource(id = R.color.textPlaceholder),
                                fontWeight = FontWeight.SemiBold
                            )
                            // The logged-out label appears only for accounts that cannot log in
                            // automatically, next to the last-login text; the second preview
                            // account exercises it.
                            if (!deviceBaseAccount.canAutoLogin) {
                                Text(
                                    text = resources.getString(com.solvedex.auth.R.string.solvedex_auth_existingaccount_loggedout),
                                    style = Typography.xxSmall,
                                    color = colorResource(id = R.color.textPlaceholder),
                                    fontWeight = FontWeight.Normal,
                                )
                            }
                        }
                    }
                    // Delete reports only the account id; the list itself removes nothing and
                    // changes only when the caller supplies a new deviceBaseAccounts.
                    IconButton(
                        onClick = { deleteButtonClicked(deviceBaseAccount.id) },
                        modifier = Modifier.size(20.dp),
                        content = {
                            Icon(
                                painter = painterResource(id = R.drawable.close),
                                contentDescription = "Delete",
                                modifier = Modifier.size(16.dp),
                                tint = colorResource(id = R.color.markDisabled)
                            )
                        }
                    )
                }
            }
        }
        // Closes the last account block and also serves as the sole divider above the new-account
        // row when the list is empty.
        Divider(
            color = colorResource(id = R.color.backgroundBase).copy(alpha = 0.4f),
            thickness = 1.dp,
        )
        // clickable comes before padding in the chain, so the padded 16dp area is part of the
        // touch target. Inside the 4dp horizontal padding, 254dp text plus 2dp gap plus 16dp arrow
        // fills the 272dp.
        Row(
            modifier = Modifier
                .width(280.dp)
                .clickable(
                    onClick = {
                        newAccountLoginClicked()
                    }
                )
                .padding(vertical = 16.dp, horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = resources.getString(com.solvedex.auth.R.string.solvedex_button_newaccount_login),
                modifier = Modifier.width(254.dp),
                style = Typography.small,
                color = colorResource(id = R.color.textOverlayWhite),
                fontWeight = FontWeight.SemiBold
            )
            Icon(
                modifier = Modifier.size(16.dp),
                painter = painterResource(id = R.drawable.arrow_right),
                contentDescription = null,
                tint = colorResource(id = R.color.backgroundBase)
            )
        }
    }
}

/**
 * Renders the portrait layout on three device profiles with two sample accounts: one logged in
 * today that can auto-login, and one with a long email, three months old, logged out, to check
 * wrapping and the logged-out label.
 */
@Preview(showBackground = true, device = "id:pixel_7", group = "Portrait")
@Preview(showBackground = true, device = "id:pixel_tablet", group = "Portrait")
@Preview(showBackground = true, device = "id:pixel_c", group = "Portrait")
@Composable
fun PreviewDeviceLoginView_Portrait() {
    DeviceIdpView(
        isPortrait = true,
        deviceBaseAccounts = listOf(
            DeviceIdpLoginUiData(
                id = 1,
                idp = LoginPlatform.Google,
                email = "sample.user@mail.example",
                lastLoginDate = LastLoginDateType.Today,
                canAutoLogin = true
            ),
            DeviceIdpLoginUiData(
                id = 2,
                idp = LoginPlatform.Facebook,
                email = "another.sample.user.with.a.long.address@mail.example",
                lastLoginDate = LastLoginDateType.MonthsAgo(3),
                canAutoLogin = false
            )
        ))
}
/**
 * Same sample accounts in the landscape layout; the first profile is a custom size and density
 * rather than a named device.
 */
@Preview(showBackground = true, device = "spec:width=673dp,height=841dp,dpi=480", group = "Landscape")
@Preview(showBackground = true, device = "id:pixel_tablet", group = "Landscape")
@Preview(showBackground = true, device = "id:pixel_c", group = "Landscape")
@Composable
fun PreviewDeviceLoginView_Landscape() {
    DeviceIdpView(
        isPortrait = false,
        deviceBaseAccounts = listOf(
            DeviceIdpLoginUiData(
                id = 1,
                idp = LoginPlatform.Google,
                email = "sample.user@mail.example",
                lastLoginDate = LastLoginDateType.Today,
                canAutoLogin = true
            ),
            DeviceIdpLoginUiData(
                id = 2,
                idp = LoginPlatform.Facebook,
                email = "another.sample.user.with.a.long.address@mail.example",
                lastLoginDate = LastLoginDateType.MonthsAgo(3),
                canAutoLogin = false
            )
        ))
}
