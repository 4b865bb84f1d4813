/*
 * Renders a terms-agreement sheet whose state comes from TermsViewModel.uiState and whose user
 * actions go back to that view model through agreeAll, agreeWithIndex and showDetailWithIndex. The
 * view never changes agreement state itself; it sends the event, and the recomposed uiState
 * decides what every checkbox and the start button show. TermsView lays out the title, an
 * agree-all checkbox, the list of terms and a start button that is enabled only while
 * uiState.canProceed holds. TermsList picks a single-column list or a two-column grid, and both
 * draw each entry with TermsItem, which reports events with the item's id. The isPortrait and
 * isTablet flags change only sizes, padding, the title string and the list layout.
 */
package com.solvedex.provisioning.presentation.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.solvedex.core.SolveDexSDK
import com.solvedex.provisioning.R
import com.solvedex.provisioning.presentation.data.TermsItemUiState
import com.solvedex.provisioning.presentation.data.TermsUiState
import com.solvedex.provisioning.presentation.viewmodel.TermsViewModel
import com.melletia.solvedex.design.buttons.ImageButton
import com.melletia.solvedex.design.buttons.RoundedButton
import com.melletia.solvedex.design.buttons.RoundedButtonColor
import com.melletia.solvedex.design.buttons.RoundedButtonType
import com.melletia.solvedex.design.foundation.Typography
import com.melletia.solvedex.design.foundation.orangeMediumShadow
import com.melletia.solvedex.design.foundation.scrollWithUnderGradient
import com.melletia.solvedex.design.input.CheckboxStyle
import com.melletia.solvedex.design.theme.ColorTheme

@Composable
fun TermsView(
    viewModel: TermsViewModel,
    finishedCallback: () -> Unit = {
        // preview설정
    },
    isPortrait: Boolean,
    isTablet: Boolean = false,
    theme: ColorTheme = SolveDexSDK.colorTheme,
) {
    // Until the flow emits its first value, the screen renders a default TermsUiState(). Each
    // later emission recomposes the sheet with the new agreement flags.
    val uiState by viewModel.uiState.collectAsState(TermsUiState())
    // Only the top corners are rounded, by 16.dp, so the bottom edge stays square.
    val shape = RoundedCornerShape(
                topStart = if (isPortrait) 16.dp else 16.dp,
                topEnd = if (isPortrait) 16.dp else 16.dp,
            )
    // In landscape the sheet is narrowed by horizontal padding on each side: 160.dp on tablets and
    // 57.dp on phones. Portrait keeps the full width.
    Surface(
        modifier = if (isPortrait) Modifier else {
            Modifier.padding(horizontal = if (isTablet) 160.dp else 57.dp)
        },
        shape = shape,
        color = theme.backgroundBase,
    ) {
        // With unbounded = true, the column measures at its content height even when that is
        // taller than the incoming maximum. Inner padding is 24.dp in portrait or on a tablet, and
        // 16.dp only for a phone in landscape.
        Column(
            modifier = Modifier
                .wrapContentHeight(unbounded = true)
                .padding(
                    if (isPortrait || isTablet) 24.dp else 16.dp
                ),
        ) {
            // Portrait and landscape use different title strings.
            Text(
                text = stringResource(if (isPortrait) R.string.solvedex_agreement_title_lb else R.string.solvedex_agreement_title),
                color = theme.textPrimary,
                fontWeight = FontWeight.Bold,
                style = Typography.large,
            )
            Spacer(modifier = Modifier.height(if (isPortrait || isTablet) 20.dp else 16.dp))
            // The checked value passed in is ignored, and every tap just calls agreeAll(). The
            // checkbox then shows whatever uiState.allAgreed the view model produces. The test tag
            // gives UI tests a stable handle on this checkbox.
            com.melletia.solvedex.design.input.Checkbox(
                isOn = uiState.allAgreed,
                onCheckedChange = { checked: Boolean -> viewModel.agreeAll() },
                style = CheckboxStyle.Borderless,

                modifier = Modifier.testTag("sel_agree_all"),
                iconSize = 24.dp,

                activeColor = theme.primaryBase,
                offColor = SolveDexSDK.colorTheme.backgroundIconWeak,
                label = {
                    Text(
                    text = stringResource(R.string.solvedex_agreement_select_all),
                    color = theme.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = Typography.large,
                )
                }

            )

            // The vertical space around the divider follows the same rule as the padding: 16.dp
            // above and below in portrait or on a tablet, 8.dp for a phone in landscape.
            Divider(
                modifier = Modifier.padding(if (isPortrait || isTablet) PaddingValues(top = 16.dp, bottom = 16.dp) else PaddingValues(top = 8.dp, bottom = 8.dp)),
                color = theme.backgroundOverlay,
            )

            // Tablets always get the two-column grid, even in portrait. For example, a portrait
            // tablet passes isPortrait && !isTablet = false. The value TermsItem sends as the
            // index is the item's terms.id, which is forwarded unchanged to agreeWithIndex and
            // showDetailWithIndex.
            TermsList(
                isPortrait = isPortrait && !isTablet,
                termsItems = uiState.items,
                onItemAgreed = { index: Int, agreed: Boolean ->
                    viewModel.agreeWithIndex(
                        index,
                        agreed
                    )
                },
                onTermsDetailClicked = { index -> viewModel.showDetailWithIndex(index) },
            )

            // Bottom button is common
            RoundedButton(
                content = stringResource(R.string.solvedex_start),
                onClick = finishedCallback,
                modifier = Modifier
                    .testTag("btn_start")
                    .fillMaxWidth()
                    .height(if (isTablet) 50.dp else (if (isPortrait) 48.dp else 38.dp))
                    .then(
                        if (uiState.canProceed) {
                            // The orange shadow is added only while the button is enabled. The
                            // button's height is 50.dp on a tablet, 48.dp on a phone in portrait
                            // and 38.dp on a phone in landscape.
                            Modifier.orangeMediumShadow()
                        } else {
                            // Leaving the modifier chain unchanged means a disabled button gets no
                            // shadow.
                            Modifier
                        },
                    ),
                type = RoundedButtonType.CALLTOACTION,
                colors = RoundedButtonColor(
                    contentColor = theme.textOverlayWhite,
                    backgroundColor = theme.primaryBase,
                    disabledContentColor = theme.textDisabled,
                    disabledBackgroundColor = theme.backgroundOverlayLight,
                ),
                enabled = uiState.canProceed,
            )
        }
    }
}

/**
 * This chooses the layout from isPortrait alone and passes the modifier and callbacks through
 * unchanged. The default callbacks do nothing, so previews can render it without a view model.
 */
@Composable
fun TermsList(
    modifier: Modifier = Modifier,
    isPortrait: Boolean,
    termsItems: List<TermsItemUiState>,
    onItemAgreed: (index: Int, agreed: Boolean) -> Unit = { _, _ ->
        // preview 설정
    },
    onTermsDetailClicked: (index: Int) -> Unit = {
        // preview 설정
    },
) {
    if (isPortrait) {
        TermsPortraitList(
            modifier = modifier,
            termsItems = termsItems,
            onItemAgreed = onItemAgreed,
            onTermsDetailClicked = onTermsDetailClicked,
        )
    } else {
        TermsLandscapeList(
            modifier = modifier,
            termsItems = termsItems,
            onItemAgreed = onItemAgreed,
            onTermsDetailClicked = onTermsDetailClicked,
        )
    }
}

@Composable
private fun TermsPortraitList(
    modifier: Modifier = Modifier,
    termsItems: List<TermsItemUiState>,
    onItemAgreed: (index: Int, agreed: Boolean) -> Unit = { _, _ -> },
    onTermsDetailClicked: (index: Int) -> Unit = { },
) {
    // The same list state goes to both scrollWithUnderGradient and the LazyColumn, so the modifier
    // follows this list's scroll position.
    val state = rememberLazyListState()
    // The list is at most 250.dp tall, so longer term lists scroll inside the sheet. Items are
    // spaced 10.dp apart.
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = modifier
            .heightIn(0.dp, 250.dp)
            .scrollWithUnderGradient(
                state,
                gradientHeight = 38.dp,
                gradationColor = SolveDexSDK.colorTheme.backgroundBase,
            ),
        state = state,
    ) {
        // No keys are given, so items are identified by their position in termsItems.
        items(termsItems) { terms ->
            TermsItem(
                terms,
                onItemAgreed = onItemAgreed,
                onTermsDetailClicked = onTermsDetailClicked,
            )
        }
    }
}

@Composable
private fun TermsLandscapeList(
    modifier: Modifier = Modifier,
    termsItems: List<TermsItemUiState>,
    onItemAgreed: (index: Int, agreed: Boolean) -> Unit = { _, _ -> },
    onTermsDetailClicked: (index: Int) -> Unit = { },
) {
    // Like the portrait list, this grid state is shared with scrollWithUnderGradient so the
    // modifier follows the grid's scrolling.
    val state = rememberLazyGridState()
    // Items fill two fixed columns row by row, with 38.dp between the columns and the height
    // capped at 180.dp. For example, five terms give three rows, and the last row holds one item
    // in the left column.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        horizontalArrangement = Arrangement.spacedBy(38.dp),
        modifier = modifier
            .heightIn(0.dp, 180.dp)
            .scrollWithUnderGradient(
                state,
                gradientHeight = 26.dp,
                gradationColor = SolveDexSDK.colorTheme.backgroundBase,
            ),
        state = state,
    ) {
        items(termsItems) { terms ->
            TermsItem(
                terms,
                onItemAgreed = onItemAgreed,
                onTermsDetailClicked = onTermsDetailClicked,
            )
        }
    }
}

/**
 * One row per term: a checkbox with the term's title, plus an arrow for opening the details. Both
 * callbacks receive terms.id, not the item's position in the list.
 */
@Composable
fun TermsItem(
    terms: TermsItemUiState,
    onItemAgreed: (id: Int, agreed: Boolean) -> Unit = { _, _ -> },
    onTermsDetailClicked: (id: Int) -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the checkbox all the width the arrow does not use, so a long title is
        // cut to one line with an ellipsis instead of pushing the arrow off the row. A checkbox
        // change sends (terms.id, agreed) to onItemAgreed.
        com.melletia.solvedex.design.input.Checkbox(
            modifier = Modifier.weight(1f),
            iconSize = 24.dp,

            isOn = terms.isAgreed,
            onCheckedChange = { agreed: Boolean -> onItemAgreed(terms.id, agreed) },
            style = com.melletia.solvedex.design.input.CheckboxStyle.Borderless,
            activeColor = SolveDexSDK.colorTheme.primaryBase,
            offColor = SolveDexSDK.colorTheme.backgroundIconWeak,
            label = {
                Text(
                    text = terms.title,
                    color = SolveDexSDK.colorTheme.textSecondary,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Typography.small,
                )
            },

        )


        // The arrow and its spacer appear only for terms with content. Without them, the checkbox
        // fills the whole row.
        if (terms.hasContent) {
            Spacer(modifier = Modifier.width(10.dp))


            // The button has a transparent background with a weak icon tint, and tapping it
            // reports terms.id to onTermsDetailClicked.
            ImageButton(
                painter = painterResource(id = com.melletia.solvedex.design.R.drawable.arrow_right),
                onClick = { onTermsDetailClicked(terms.id) },
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = Color.Transparent,
                    contentColor = SolveDexSDK.colorTheme.backgroundIconWeak,
                ),
                size = 16.dp,
            )
        }
    }
}
