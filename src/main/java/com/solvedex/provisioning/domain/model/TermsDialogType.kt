/*
 * How TermsActivity asks: its own Compose screen or a system AlertDialog.
 */
package com.solvedex.provisioning.domain.model

enum class TermsDialogType { Custom, System }
