/*
 * Terms agreement record whose Gson field names pair with a fixed JSON key for each property.
 */
package com.solvedex.provisioning.data.entity

import com.google.gson.annotations.SerializedName

internal data class TermsSavedData(
    @SerializedName("id") val id: Int,
    @SerializedName("is_agreed") val isAgreed: Boolean,
    @SerializedName("agree_dt") val agreeDt: Long,
) {
    fun toJsonString(): String = ""
}
