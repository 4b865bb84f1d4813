/*
 * Decides whether a user meets a country's minimum age and reports age test outcomes.
 * isAboveMinAge compares the age against the table in getMinAge. submitResult stores the chosen
 * age and then signals true on the observer's flow, while notifyFailure signals false. Both
 * reporting methods launch on a shared background scope and return at once, so callers learn the
 * outcome from the observer flow rather than from the call.
 */
package com.solvedex.provisioning.domain.interactor.impl

import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.domain.interactor.AgetestInteractor
import com.solvedex.provisioning.domain.observer.AgetestObserver
import kotlinx.coroutines.launch

/**
 * Determines the minimum age by country and publishes age test results
 * through [resultObserver].
 */
internal class DefaultAgetestInteractor(
    private val agetestRepository: AgetestRepository,
    private val resultObserver: AgetestObserver
) : AgetestInteractor {
    /**
     * The comparison is inclusive. For example, age 16 with "de" meets the minimum of 16 and
     * returns true, while age 15 returns false.
     */
    override fun isAboveMinAge(age: Int, countryCode: String): Boolean {
        if (getMinAge(countryCode) <= age) {
            return true
        }
        return false
    }

    /**
     * Returns the minimum required age for the given country code.
     */
    override fun getMinAge(countryCode: String): Int {
        // Uppercasing makes the lookup case-insensitive, so "de" matches "DE". An empty or
        // unlisted code falls through to 13.
        return when (countryCode.uppercase()) {
            "AT" -> 14
            "AW" -> 16
            "BG" -> 16
            "BQ" -> 16
            "CL" -> 14
            "CO" -> 14
            "CW" -> 16
            "CY" -> 14
            "CZ" -> 15
            "DE" -> 16
            "ES" -> 14
            "FR" -> 15
            "GR" -> 15
            "HR" -> 16
            "HU" -> 16
            "IE" -> 16
            "IT" -> 14
            "LT" -> 14
            "LU" -> 16
            "NL" -> 16
            "PE" -> 14
            "PL" -> 16
            "RO" -> 16
            "RS" -> 15
            "SI" -> 16
            "SK" -> 16
            "SM" -> 16
            "SX" -> 16
            "VE" -> 14
            "VN" -> 15
            // Any country not listed above defaults to 13.
            else -> 13
        }
    }

    override fun submitResult(selectedAge: Int) {
        // The save runs before the emit inside one coroutine, so true is sent only after
        // saveResult has returned.
        DispatcherScope.defaultCoroutineScope.launch {
            agetestRepository.saveResult(selectedAge)
            resultObserver.flow.emit(true)
        }
    }

    /**
     * Emits false without saving anything, so no age history is written on failure.
     */
    override fun notifyFailure() {
        DispatcherScope.defaultCoroutineScope.launch {
            resultObserver.flow.emit(false)
        }
    }
}
