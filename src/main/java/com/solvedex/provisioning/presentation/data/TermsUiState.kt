package com.solvedex.provisioning.presentation.data

/**
 * Terms screen state; TermsViewModel recomputes allAgreed and canProceed on each change.
 */
data class TermsUiState(
    val items: List<TermsItemUiState> = emptyList(),
    val allAgreed: Boolean = false,
    val canProceed: Boolean = false,
)
