/*
 * Collects the user's terms answers in one of two ways: the Compose TermsView driven by
 * TermsViewModel, or an AlertDialog when the interactor picks the System type. Both paths end in
 * start, which marks the submission, hands the results to TermsInteractor with the Metadata root,
 * and finishes. Any other finish reports failure from onDestroy. Detail pages from either path go
 * through the view model's detailUrl into an ACTION_VIEW intent.
 */
package com.solvedex.provisioning.presentation.view

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.provisioning.R
import com.solvedex.provisioning.domain.interactor.TermsInteractor
import com.solvedex.provisioning.domain.model.TermsDialogType
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.domain.model.TermsRoot
import com.solvedex.provisioning.presentation.viewmodel.TermsViewModel
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/** The terms of the metadata; start submits what the user agreed to. Outside the korea and gdpr regions, a system dialog asks instead. */
class TermsActivity : ComponentActivity(), SolveDexKoinComponent {
    private val termsInteractor by inject<TermsInteractor>()
    /**
     * The factory passes the injected interactor, so the view model and the dialog read the same
     * terms data.
     */
    private val viewModel by viewModels<TermsViewModel> { viewModelFactory { initializer { TermsViewModel(termsInteractor) } } }
    private var submitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started before the dialog-type branch so the system dialog's terms button can also open
        // pages. lifecycleScope cancels it on destroy.
        lifecycleScope.launch {
            viewModel.detailUrl.collect { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        // Returning here skips setContent; the dialog is the whole UI.
        if (termsInteractor.checkTermDialogType() == TermsDialogType.System) return showSystemDialog()
        // Anything other than landscape counts as portrait: the screen is bottom-anchored there
        // and centered otherwise.
        val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        setContent {
            Box(Modifier.fillMaxSize(), contentAlignment = if (isPortrait) Alignment.BottomCenter else Alignment.Center) {
                TermsView(viewModel, finishedCallback = { start(viewModel.results) }, isPortrait = isPortrait)
            }
        }
    }

    /** OK agrees to the listed terms; the terms button opens their page and the dialog stays until answered. */
    private fun showSystemDialog() {
        // OK marks every term in termsData as agreed, required or not. Cancelling finishes without
        // a submit, so onDestroy reports failure.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.solvedex_terms_dialogTitle)
            .setMessage(R.string.solvedex_terms_dialogContent)
            .setNeutralButton(R.string.solvedex_terms_dialogTermsOfService, null)
            .setPositiveButton(R.string.solvedex_terms_dialogOK) { _, _ -> start(termsInteractor.termsData.map { TermsResult(it.id, true) }) }
            .setOnCancelListener { finish() }
            .show()
        // Replacing the click listener after show overrides the builder's dismissing handler, so
        // tapping the button leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            // Opens the first term that has a page. With none, indexOfFirst gives -1 and the tap
            // does nothing.
            termsInteractor.termsData.indexOfFirst { it.url.isNotEmpty() }.takeIf { it >= 0 }?.let(viewModel::showDetailWithIndex)
        }
    }

    /**
     * submitted is set first, so the finish below does not count as a failure in onDestroy.
     */
    private fun start(results: List<TermsResult>) {
        submitted = true
        termsInteractor.submitResult(results, TermsRoot.Metadata)
        finish()
    }

    override fun onDestroy() {
        // Leaving without agreeing reports a failure, and provisioning opens the terms again.
        if (isFinishing && !submitted) termsInteractor.notifyFailure()
        super.onDestroy()
    }
}
