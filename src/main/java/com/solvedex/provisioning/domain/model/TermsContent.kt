package com.solvedex.provisioning.domain.model

import com.google.gson.annotations.SerializedName

/** One of the terms to agree to; [url] is its detail page, empty when it has none. */
data class TermsContent(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String,
    @SerializedName("required") val required: Boolean,
)
