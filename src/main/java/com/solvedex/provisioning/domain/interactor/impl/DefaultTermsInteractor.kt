/*
 * Picks the terms dialog style from the stored region, exposes the stored terms contents and
 * records the user's answers. submitResult saves the results in a way that depends on where the
 * terms flow began, then emits true on the observer flow; notifyFailure emits false. Both launch
 * on a shared background scope and return before their work finishes.
 */
package com.solvedex.provisioning.domain.interactor.impl

import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.domain.interactor.TermsInteractor
import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.model.TermsDialogType
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.domain.model.TermsRoot
import com.solvedex.provisioning.domain.observer.TermsObserver
import kotlinx.coroutines.launch

internal class DefaultTermsInteractor(
    private val termsRepository: TermsRepository,
    private val resultObserver: TermsObserver
) : TermsInteractor {
    /**
     * The Korea and GDPR regions use the Custom Dialog; all others use the System Dialog.
     */
    override fun checkTermDialogType(): TermsDialogType {
        val region = termsRepository.getTermsRegion()
        // This is an exact, case-sensitive match, so a region stored as "Korea" falls through to
        // System.
        if (region == "korea" || region == "gdpr") {
            return TermsDialogType.Custom
        } else return TermsDialogType.System
    }

    /**
     * The getter reads the repository on each access.
     */
    override val termsData: List<TermsContent>
        get() = termsRepository.getTermsData()

    override fun submitResult(result: List<TermsResult>, termsRoot: TermsRoot) {
        DispatcherScope.defaultCoroutineScope.launch {
            // Any root other than Metadata or Login saves nothing, yet true is still emitted
            // afterwards.
            when (termsRoot) {
                TermsRoot.Metadata -> {
                    // Saves the initial results first, then updates the push agreement status from
                    // the same list.
                    termsRepository.saveInitialTermsResultData(result)
                    termsRepository.updatePushAgreementStatus(result)
                }

                TermsRoot.Login -> {
                    termsRepository.saveLoginTermsResultData(result)
                }

                else -> {}
            }
            // Sent after the save in every branch, including the branch that saves nothing.
            resultObserver.flow.emit(true)
        }
    }

    override fun notifyFailure() {
        DispatcherScope.defaultCoroutineScope.launch {
            resultObserver.flow.emit(false)
        }
    }
}
