package com.solvedex.provisioning.domain.model

/** The terms state the server answers; [key] is its wire value. */
enum class TermsState(val key: String) {
    /**
     * Matched by exact key; any other wire value maps to no state.
     */
    MustOpen("must_open"),
    None("none"),
}
