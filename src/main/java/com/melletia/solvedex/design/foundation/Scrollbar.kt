/*
 * Paints a fade over the bottom edge of a scrolling list or grid while more items lie below the
 * visible ones, and shows that effect in a sample list of buttons. Each overload reads the lazy
 * state's layout info on recomposition to pick a target opacity. It animates toward that target
 * and draws a vertical gradient over the content. The list and grid overloads are the same apart
 * from the state type they accept.
 */
package com.melletia.solvedex.design.foundation

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melletia.solvedex.design.R
import com.melletia.solvedex.design.buttons.RoundedButton
import com.melletia.solvedex.design.buttons.RoundedButtonColor
import com.melletia.solvedex.design.buttons.RoundedButtonType

/**
 * Reading state.layoutInfo here ties recomposition to scrolling, so the opacity target is
 * re-evaluated as the list moves.
 */
@Composable
fun Modifier.scrollWithUnderGradient(
    state: LazyListState,
    gradientHeight: Dp,
    gradationColor: Color = Color.White,
): Modifier {
    // With no visible items the start index falls back to 0, so an empty list gives 0 + 0 < 0,
    // which is false, and the fade stays hidden.
    val firstVisibleIndex = state.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
    // For example, with 10 items, first visible index 3 and 5 visible, 3 + 5 = 8 < 10, so the
    // target is 1; once the last item enters visibleItemsInfo (first 5, 5 visible, 10 < 10 false)
    // the target drops to 0, and the 600 ms tween eases between them.
    val alpha: Float by animateFloatAsState(
        if (state.layoutInfo.visibleItemsInfo.size + firstVisibleIndex < state.layoutInfo.totalItemsCount) {
            1f
        } else {
            0f
        },
        tween(600),
    )
    return drawWithContent {
        // Content is drawn first so the gradient rect lands on top of the list items instead of
        // under them.
        drawContent()
        drawContext.canvas.run {
            val x = size.width
            val y1 = size.height
            // The band is measured up from the bottom edge, so a 60 dp height on a 200 dp box
            // covers the last 60 dp.
            val y2 = size.height - gradientHeight.toPx()
            drawRect(
                left = 0f,
                top = y2,
                right = x,
                bottom = y1,
                paint = Paint().apply {
                    // The shader is set on the platform paint that backs the Compose Paint, since
                    // the rect is drawn straight on the canvas.
                    asFrameworkPaint().apply {
                        // The shader spans the rect (y2 to y1), so the fade fills gradientHeight.
                        shader = LinearGradientShader(
                            colors = listOf(
                                Color.Transparent,
                                gradationColor.copy(alpha = alpha),
                            ),
                            from = Offset(0f, y2),
                            to = Offset(0f, y1),
                            colorStops = listOf(0f, 1f),
                        )
                    }
                },
            )
        }
    }
}

/**
 * Grid counterpart of the list overload, sharing its opacity rule and drawing.
 */
@Composable
fun Modifier.scrollWithUnderGradient(
    state: LazyGridState,
    gradientHeight: Dp,
    gradationColor: Color = Color.White,
): Modifier {
    val firstVisibleIndex = state.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
    val alpha: Float by animateFloatAsState(
        if (state.layoutInfo.visibleItemsInfo.size + firstVisibleIndex < state.layoutInfo.totalItemsCount) {
            1f
        } else {
            0f
        },
        tween(600),
    )
    return drawWithContent {
        drawContent()
        drawContext.canvas.run {
            val x = size.width
            val y1 = size.height
            val y2 = size.height - gradientHeight.toPx()
            drawRect(
                left = 0f,
                top = y2,
                right = x,
                bottom = y1,
                paint = Paint().apply {
                    asFrameworkPaint().apply {
                        // The shader spans the rect, as in the list overload.
                        shader = LinearGradientShader(
                            colors = listOf(
                                Color.Transparent,
                                gradationColor.copy(alpha = alpha),
                            ),
                            from = Offset(0f, y2),
                            to = Offset(0f, y1),
                            colorStops = listOf(0f, 1f),
                        )
                    }
                },
            )
        }
    }
}

/**
 * Sample composable: a 200 dp tall column of ten buttons with a 60 dp white fade, which shows
 * because ten buttons plus spacing overflow the box.
 */
@Composable
fun Scrollbar_Preview() {
    // The same state object is passed to both the modifier and the LazyColumn, so the fade tracks
    // this column's scroll.
    val state = rememberLazyListState()
    Surface(color = Color.White) {
        LazyColumn(
            modifier = Modifier
                .height(200.dp)
                .width(400.dp)
                .scrollWithUnderGradient(
                    state,
                    60.dp,
                ),
            state = state,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(10) {
                RoundedButton(
                    content = "Button",
                    onClick = { },
                    type = RoundedButtonType.CALLTOACTION,
                    colors = RoundedButtonColor(colorResource(R.color.textOverlayWhite), colorResource(R.color.primaryBase)),
                )
            }
        }
    }
}
