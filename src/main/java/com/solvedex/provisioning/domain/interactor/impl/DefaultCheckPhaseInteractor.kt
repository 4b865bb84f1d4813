/*
 * Answers which setup steps still need to run. It draws on the config, the stored age test
 * history, the stored terms state and the notification permission. Each check reads current state
 * on every call and keeps nothing itself, so the answers follow whatever the repositories and
 * system hold at that moment.
 */
package com.solvedex.provisioning.domain.interactor.impl

import android.Manifest
import android.os.Build
import com.solvedex.core.PermissionChecker
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.domain.interactor.CheckPhaseInteractor
import com.solvedex.provisioning.domain.model.TermsState

internal class DefaultCheckPhaseInteractor(
    private val agetestRepository: AgetestRepository,
    private val termsRepository: TermsRepository,
    private val solveDexConfig: SolveDexConfig
) : CheckPhaseInteractor {
    /**
     * The age test is needed only when the config enables it and no earlier result is stored. When
     * the config disables it, the method returns false without touching the repository.
     */
    override fun mustTestAge(): Boolean {
        if (!solveDexConfig.useAgeTest) {
            return false
        } else {
            return !agetestRepository.doesExistHistory()
        }
    }

    /**
     * Both conditions must hold. A MustOpen state with an empty terms list returns false, so the
     * terms step is not required without contents.
     */
    override fun mustCheckTerms(): Boolean {
        return termsRepository.getTermsState() == TermsState.MustOpen &&
                termsRepository.getTermsData().isNotEmpty()
    }

    /**
     * Check whether the POST_NOTIFICATIONS permission must be requested
     */
    override fun mustRequestPostNotification(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
        // versions the && short-circuits, so the permission is never queried there and false is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            PermissionChecker.hasPermission(Manifest.permission.POST_NOTIFICATIONS).not()) {
            return true
        }
        return false
    }
}
