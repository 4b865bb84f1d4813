/*
 * Age test implementation with fixed answers: every age fails the check and the minimum is 13 for
 * any country. submitResult saves on the caller's thread and emits nothing, and notifyFailure does
 * nothing.
 */
package com.solvedex.provisioning.domain.interactor.impl

import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.domain.interactor.AgetestInteractor

class FakeAgetestInteractor(
    private val agetestRepository: AgetestRepository
) : AgetestInteractor {
    override fun isAboveMinAge(age: Int, countryCode: String): Boolean {
        return false
    }

    override fun getMinAge(countryCode: String): Int {
        return 13
    }

    override fun submitResult(selectedAge: Int) {
        agetestRepository.saveResult(selectedAge)
    }

    override fun notifyFailure() {
    }

}
