/*
 * Age test operations: per-country minimum-age checks, saving a chosen age, and reporting failure.
 */
package com.solvedex.provisioning.domain.interactor

interface AgetestInteractor {
    fun isAboveMinAge(age: Int, countryCode: String): Boolean
    fun getMinAge(countryCode: String): Int
    fun submitResult(selectedAge: Int)
    fun notifyFailure()
}
