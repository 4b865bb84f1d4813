package com.solvedex.provisioning.presentation.data

/** One row of the terms screen; [id] is its index in the list. */
data class TermsItemUiState(
    val id: Int,
    val title: String,
    val isAgreed: Boolean,
    val required: Boolean,
    val hasContent: Boolean,
)
