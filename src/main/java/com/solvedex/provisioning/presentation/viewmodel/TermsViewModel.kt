package com.solvedex.provisioning.presentation.viewmodel

import androidx.lifecycle.ViewModel
import com.solvedex.provisioning.domain.interactor.TermsInteractor
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.presentation.data.TermsItemUiState
import com.solvedex.provisioning.presentation.data.TermsUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The terms from the metadata and what the user agreed to; start is possible once every required one is. */
class TermsViewModel(termsInteractor: TermsInteractor) : ViewModel() {
    private val contents = termsInteractor.termsData
    /**
     * Every term starts unagreed. An item's id is its index in contents, which results and
     * showDetailWithIndex rely on.
     */
    private val _uiState = MutableStateFlow(state(contents.mapIndexed { index, terms ->
        TermsItemUiState(index, terms.title, false, terms.required, terms.url.isNotEmpty())
    }))
    val uiState: StateFlow<TermsUiState> = _uiState

    /** The detail pages the user asked to see. */
    val detailUrl = MutableSharedFlow<String>(extraBufferCapacity = 1)

    val results: List<TermsResult> get() = _uiState.value.items.map { TermsResult(contents[it.id].id, it.isAgreed) }

    /** Agrees to all, or withdraws all when all are already agreed. */
    fun agreeAll() {
        // With no terms allAgreed is false, so this sets true on an empty list and nothing
        // changes.
        val agreed = !_uiState.value.allAgreed
        _uiState.value = state(_uiState.value.items.map { it.copy(isAgreed = agreed) })
    }

    fun agreeWithIndex(index: Int, agreed: Boolean) {
        _uiState.value = state(_uiState.value.items.map { if (it.id == index) it.copy(isAgreed = agreed) else it })
    }

    fun showDetailWithIndex(index: Int) {
        // With no collector the URL is dropped. One URL can wait for a busy collector, and a
        // further one is dropped.
        detailUrl.tryEmit(contents[index].url)
    }

    /**
     * An empty list gives allAgreed false but canProceed true.
     */
    private fun state(items: List<TermsItemUiState>) = TermsUiState(
        items = items,
        allAgreed = items.isNotEmpty() && items.all { it.isAgreed },
        canProceed = items.all { it.isAgreed || !it.required },
    )
}
