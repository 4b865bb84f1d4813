// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: only what the billing client calls.
package com.gaa.sdk.iap

/** A store answer: [responseCode] 0 is success. */
class IapResult(val responseCode: Int = 0, val message: String = "") {
    val isSuccess: Boolean get() = responseCode == 0

    class Builder {
        private var code = 0
        private var message = ""
        fun setResponseCode(code: Int) = apply { this.code = code }
        fun setMessage(message: String) = apply { this.message = message }
        fun build() = IapResult(code, message)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
