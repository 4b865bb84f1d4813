/*
 * A user's answer to one term, keyed by server id.
 */
package com.solvedex.provisioning.domain.model

data class TermsResult(val id: Int, val agreed: Boolean)
