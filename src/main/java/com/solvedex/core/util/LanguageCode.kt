/*
 * Supported languages, each with its ISO 639 code and matching Locale; Undefined falls back to the
 * English locale.
 */
package com.solvedex.core.util

import java.util.Locale

enum class LanguageCode(val isoCode: String, val localeValue: Locale) {
    Undefined("", Locale.ENGLISH),
    En("en", Locale.ENGLISH),
    Ko("ko", Locale.KOREAN),
    Ja("ja", Locale.JAPANESE),
    Zh("zh", Locale.CHINESE),
    De("de", Locale.GERMAN),
    Fr("fr", Locale.FRENCH),
    Es("es", Locale("es")),
}
