package com.melletia.solvedex.design.foundation

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.melletia.solvedex.design.R

/**
 * The orange shadow under call-to-action buttons, shaped like a RoundedButton.
 */
@Composable
fun Modifier.orangeMediumShadow(): Modifier = shadow(
    elevation = 8.dp,
    shape = RoundedCornerShape(dimensionResource(id = R.dimen.radiusMedium)),
    clip = false,
    ambientColor = colorResource(id = R.color.shadowOrange),
    spotColor = colorResource(id = R.color.shadowOrange),
)
