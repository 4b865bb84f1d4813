package com.solvedex.provisioning.data.entity

/** The stored form of saved terms results: {"terms_update": [...]}. */
internal data class TermsSavedDataWrapper(
    val terms_update: List<TermsSavedData>,
)
