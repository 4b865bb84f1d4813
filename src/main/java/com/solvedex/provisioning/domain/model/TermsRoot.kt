package com.solvedex.provisioning.domain.model

/** Where terms were asked: at provisioning (metadata) or after a login. */
enum class TermsRoot { Metadata, Login }
