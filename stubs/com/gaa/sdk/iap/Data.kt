// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: only what the billing client calls.
package com.gaa.sdk.iap

/** A catalogue product; prices as the store formats them, [priceAmountMicros] in micros. */
data class ProductDetail(
    val productId: String,
    val type: String,
    val price: String,
    val priceAmountMicros: String,
    val priceCurrencyCode: String,
)

/** An owned purchase; [purchaseState] 0 is purchased. */
data class PurchaseData(
    val orderId: String,
    val productId: String,
    val purchaseToken: String = orderId,
    val purchaseTime: Long = 0L,
    val purchaseState: Int = 0,
    val isAcknowledged: Boolean = false,
    val originalJson: String = "",
    val signature: String = "",
)

class ProductDetailsParams(val productIds: List<String>) {
    class Builder {
        private var ids = listOf<String>()
        fun setProductIdList(ids: List<String>) = apply { this.ids = ids }
        /**
         * The type is dropped here, so the built params hold product ids alone, unlike the ONE
         * store SDK, whose params also carry the product type.
         */
        fun setProductType(type: String) = this
        fun build() = ProductDetailsParams(ids)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class PurchaseFlowParams(val productId: String) {
    class Builder {
        private var productId = ""
        fun setProductId(productId: String) = apply { this.productId = productId }
        /**
         * Type, payload and quantity are all ignored, so the built params keep only the product
         * id, unlike the ONE store SDK, which passes them on.
         */
        fun setProductType(type: String) = this
        fun setDeveloperPayload(payload: String) = this
        fun setQuantity(quantity: Int) = this
        fun build() = PurchaseFlowParams(productId)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseData: PurchaseData) {
    class Builder {
        private lateinit var data: PurchaseData
        fun setPurchaseData(data: PurchaseData) = apply { this.data = data }
        fun build() = ConsumeParams(data)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgeParams(val purchaseData: PurchaseData) {
    class Builder {
        private lateinit var data: PurchaseData
        fun setPurchaseData(data: PurchaseData) = apply { this.data = data }
        fun build() = AcknowledgeParams(data)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
