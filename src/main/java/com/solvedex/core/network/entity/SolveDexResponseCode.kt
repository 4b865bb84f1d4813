package com.solvedex.core.network.entity

import com.google.gson.annotations.SerializedName

/** The result codes: the servers send the number, and the negative ones are the SDK's own. */
enum class SolveDexResponseCode(val code: Int) {
    /**
     * Gson matches the number's text against these names; a number not listed maps to no constant.
     */
    @SerializedName("0") Success(0),
    @SerializedName("-1") Unknown(-1),
    @SerializedName("-2") HttpError(-2),
    @SerializedName("-3") ResponseIsEmpty(-3),
    @SerializedName("1000") InvalidParameter(1000),
    @SerializedName("1001") InvalidApiKey(1001),
    @SerializedName("1004") NotFound(1004),
    @SerializedName("5000") ServerError(5000),
}
