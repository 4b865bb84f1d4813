// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: only what the billing client calls.
package com.gaa.sdk.iap

interface PurchaseClientStateListener {
    fun onSetupFinished(result: IapResult)
    fun onServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(iapResult: IapResult, purchases: List<PurchaseData>?)
}

interface ProductDetailsListener {
    fun onProductDetailsResponse(result: IapResult, products: List<ProductDetail>)
}

interface QueryPurchasesListener {
    fun onPurchasesResponse(result: IapResult, purchases: List<PurchaseData>)
}

interface ConsumeListener {
    fun onConsumeResponse(result: IapResult, purchase: PurchaseData)
}

interface AcknowledgeListener {
    fun onAcknowledgeResponse(result: IapResult, acknowledgedPurchase: PurchaseData)
}

interface IapResultListener {
    fun onResponse(result: IapResult)
}
