/*
 * Chooses which terms dialog to show, exposes the terms contents, and reports either the user's
 * choices, tagged with where the flow began, or a failure.
 */
package com.solvedex.provisioning.domain.interactor

import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.model.TermsDialogType
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.domain.model.TermsRoot

interface TermsInteractor {
    fun checkTermDialogType(): TermsDialogType
    val termsData: List<TermsContent>
    fun submitResult(result: List<TermsResult>, termsRoot: TermsRoot)
    fun notifyFailure()
}
