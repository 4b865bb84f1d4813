/*
 * Keeps one age flag in PlayerPrefs: updateAge reduces any age to 0 or 1, and haveAgeData reads
 * the flag back as a boolean.
 */
package com.solvedex.provisioning.data.store

import com.solvedex.core.storage.PlayerPrefs

internal class AgeLocalDataStore(
    private val playerPrefs: PlayerPrefs,
) {
    private val agetestKey = "_solvedex_agetest_key"

    /**
     * For example, ages 25 and -3 both store 1, and only an age of 0 stores 0.
     */
    fun updateAge(age: Int) {
        val value: Int = when {
            age > 0 -> {
                1 // Main Growth
            }
            age < 0 -> {
                1 // Age Error
            }
            else -> {
                0 // Under Growth
            }
        }

        playerPrefs.setInt(agetestKey, value)
    }

    fun deleteAge() {
        playerPrefs.remove(agetestKey)
    }

    fun haveAgeData(): Boolean {
        var ageResult = playerPrefs.getInt(agetestKey)

        // A stored value above 1 is rewritten as 1, while a negative stored value is left
        // unchanged and still counts as present.
        if (ageResult > 1) {
            updateAge(1)
            ageResult = 1
        }

        return ageResult != 0
    }
}
