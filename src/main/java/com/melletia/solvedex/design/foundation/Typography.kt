/*
 * Defines the app's fixed text scale as eight TextStyle constants on a companion object, so
 * callers use them without creating an instance. Every style shares one private font family, the
 * same negative letter spacing and disabled font padding. They differ only in font size and line
 * height. None sets a weight, so text renders at normal weight unless a caller adds one, for
 * example through copy.
 */
package com.melletia.solvedex.design.foundation

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.melletia.solvedex.design.R

class Typography {
    companion object {
        /**
         * Two sets of font resources each provide bold, medium and normal weights, so every weight
         * and style pair is listed twice, and Compose's font matching decides which resource
         * serves a given weight.
         */
        private val solvedexFontFamily: FontFamily = FontFamily(
            Font(R.font.pretendard_bold, FontWeight.Bold, FontStyle.Normal),
            Font(R.font.pretendard_medium, FontWeight.Medium, FontStyle.Normal),
            Font(R.font.pretendard_regular, FontWeight.Normal, FontStyle.Normal),
            Font(R.font.notosans_bold, FontWeight.Bold, FontStyle.Normal),
            Font(R.font.notosans_medium, FontWeight.Medium, FontStyle.Normal),
            Font(R.font.notosans_regular, FontWeight.Normal, FontStyle.Normal),
        )

        /**
         * Line heights from here down to small are about 1.6 times the font size, rounded: 32 ×
         * 1.6 = 51.2 gives 51 sp here, and 18 × 1.6 = 28.8 gives 29 sp for large.
         */
        val xxxLarge: TextStyle = TextStyle(
            fontSize = 32.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 51.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        val xxLarge: TextStyle = TextStyle(
            fontSize = 24.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 38.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        val xLarge: TextStyle = TextStyle(
            fontSize = 20.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 32.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        val large: TextStyle = TextStyle(
            fontSize = 18.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 29.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        val medium: TextStyle = TextStyle(
            fontSize = 16.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 26.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        val small: TextStyle = TextStyle(
            fontSize = 14.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 22.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        /**
         * Unlike the larger styles, the two smallest use a line height equal to the font size (13
         * sp and 12 sp), so their lines sit tight with no extra leading.
         */
        val xSmall: TextStyle = TextStyle(
            fontSize = 13.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 13.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
        val xxSmall: TextStyle = TextStyle(
            fontSize = 12.sp,
            fontFamily = solvedexFontFamily,
            letterSpacing = (-0.02).em,
            lineHeight = 12.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )
    }
}
