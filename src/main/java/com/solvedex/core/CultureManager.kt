/*
 * Caches and persists the game language and country code in PlayerPrefs under fixed keys. Reads of
 * the language fall back from the stored name to the device language and then to English.
 */
package com.solvedex.core

import com.solvedex.core.storage.PlayerPrefs
import com.solvedex.core.util.DeviceUtils
import com.solvedex.core.util.LanguageCode

object CultureManager {

    val defaultLanguage = LanguageCode.En
    private val languageKey = "melletia_cloud_key_game_language"
    private val countryKey = "melletia_cloud_key_country_code"
    private val playerprefs = PlayerPrefs.getInstance()
    private var currentLanguageCode: LanguageCode = LanguageCode.Undefined
    private var currentCountry: String = ""

    fun setCurrentLanguageCode(lang: LanguageCode) {
        // Undefined is never stored: it becomes defaultLanguage, so En is written instead.
        currentLanguageCode = lang.takeUnless { it == LanguageCode.Undefined } ?: defaultLanguage
        playerprefs.setString(languageKey, currentLanguageCode.name)
    }

    fun getCurrentLanguageCode(): LanguageCode {
        var savedLanguageName = playerprefs.getString(languageKey)
        if (savedLanguageName.isBlank()) {
            val deviceLanguage = DeviceUtils.currentLanguage()
            // The device language is matched against isoCode ignoring case; no match leaves the
            // name blank.
            val deviceLanguageCode = LanguageCode.values().find { it.isoCode.equals(deviceLanguage, true) }

            savedLanguageName = deviceLanguageCode?.name ?: ""
        }

        // A blank or unknown name yields En, which is cached but not written back to storage.
        currentLanguageCode = LanguageCode.values().find { it.name.equals(savedLanguageName, true) } ?: defaultLanguage

        return currentLanguageCode
    }

    fun setCurrentCountry(country: String) {
        currentCountry = country
        playerprefs.setString(countryKey, country)
    }

    fun getCurrentCountry(): String {
        // Reads storage rather than currentCountry.
        return playerprefs.getString(countryKey, "")
    }
}
