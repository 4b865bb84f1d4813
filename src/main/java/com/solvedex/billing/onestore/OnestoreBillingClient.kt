/*
 * Wraps the com.gaa.sdk purchase client and sign-in client behind IBillingClient, turning each
 * callback-based SDK call into a suspend function through suspendCoroutine and running the work as
 * jobs in externalScope. A caller runs initialize first: it connects, recovering through sign-in
 * or install/update, then loads product details and owned purchases and reports to the stored
 * IBillingListener. Product configurations, product details and purchases are kept in a map and
 * lists that every method shares, and lookups by product id or orderId read only those caches.
 * Connecting, querying purchases, consuming and acknowledging all share one bounded retry policy
 * with exponential backoff. Purchase outcomes arrive asynchronously in onPurchasesUpdated, and
 * finishPurchase later consumes or acknowledges a cached purchase according to its configured
 * ProductType.
 */
package com.solvedex.billing.onestore

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvedex.billing.IBillingClient
import com.solvedex.billing.IBillingFetchPurchasesListener
import com.solvedex.billing.IBillingListener
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType
import com.solvedex.core.util.Logger
import com.gaa.sdk.auth.GaaSignInClient
import com.gaa.sdk.auth.OnAuthListener
import com.gaa.sdk.auth.SignInResult
import com.gaa.sdk.iap.AcknowledgeListener
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.IapResultListener
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.gaa.sdk.iap.QueryPurchasesListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Observes a lifecycle only so that onDestroy can end the connection, which happens only if the
 * owner adds this object to a lifecycle. The default externalScope uses a SupervisorJob, so a
 * failed launched job does not cancel the others running in that scope.
 */
class OnestoreBillingClient(
    applicationContext: Context,
    publicBase64Key: String,
    internal val externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
):
    DefaultLifecycleObserver,
    PurchasesUpdatedListener,
    IBillingClient {
    companion object {
        private const val TAG = "OnestoreBillingClient"
        /**
         * Upper bound for each retry loop: attempts are numbered 1 to MAX_RETRY_ATTEMPT, so a loop
         * makes at most 3 SDK calls, and recoverable errors wait 1000, 2000 and 4000 ms after
         * attempts 1, 2 and 3.
         */
        private const val MAX_RETRY_ATTEMPT = 3
    }

    /**
     * Set by initialize and read with safe calls everywhere else, so listener callbacks before
     * initialize are dropped.
     */
    internal var _listener: IBillingListener? = null
    /**
     * Registers this object as the PurchasesUpdatedListener, so the outcome of every launched
     * purchase flow reaches onPurchasesUpdated; the public key is handed to the SDK as given.
     */
    private val _onestorePurchaseClient: PurchaseClient = PurchaseClient.newBuilder(applicationContext)
        .setListener(this)
        .setBase64PublicKey(publicBase64Key)
        .build()
    /**
     * Looked up by orderId in getPurchase, cleared by clearAndFetchPurchases and trimmed by
     * finishPurchase; internal visibility lets other code in the module reach these lists.
     */
    internal val _cachedPurchases: MutableList<PurchaseData> = mutableListOf()
    internal val _cachedProductDetails: MutableList<ProductDetail> = mutableListOf()
    /**
     * Maps product id to configuration; fetchProducts overwrites entries with the same id and
     * never removes any, so ids from earlier queries stay known to getProductType.
     */
    private var _cachedProductConfigurations: MutableMap<String, ProductConfiguration> = mutableMapOf()
    /**
     * Product id of the last flow startPurchase tried to launch; the failure branch of
     * onPurchasesUpdated has only a code and message, so it reports against this id, and a later
     * attempt overwrites an earlier one.
     */
    private var _latestAttemptPurchaseProductId: String = ""

    /**
     * Both checks read only the caches and return false until a matching entry has been added;
     * getProductDetails returns the first entry whose productId matches.
     */
    internal fun isAvailableProduct(productId: String): Boolean = getProductDetails(productId) != null
    internal fun isExistPurchase(orderId: String): Boolean = getPurchase(orderId) != null

    internal fun getProductDetails(productId: String): ProductDetail? {
        return _cachedProductDetails.find { it.productId == productId }
    }

    private fun getPurchase(orderId: String): PurchaseData? {
        return _cachedPurchases.find { it.orderId == orderId }
    }

    /**
     * Products missing from the configuration map fall back to ProductType.None, which
     * finishPurchase refuses.
     */
    private fun getProductType(productId: String): ProductType {
        return _cachedProductConfigurations[productId]?.productType ?: ProductType.None
    }

    override fun isAvailable(): Boolean {
        return _onestorePurchaseClient.isReady
    }

    // api
    override fun initialize(activity: Activity, listener: IBillingListener, productConfigurations: List<ProductConfiguration>) {
        // The listener is stored even when the client is already ready, but in that case nothing
        // else runs and no initialize callback is sent.
        _listener = listener
        if(!_onestorePurchaseClient.isReady) {
            Logger.d("BillingClient: Start connection...")
            externalScope.launch {
                // Its Boolean is ignored; if connecting fails, fetchProducts and fetchPurchases
                // each return their built not-ready result, and the callback below is chosen from
                // that product result.
                startConnectBillingClient(activity)
                // fetchProducts stores the configurations before returning, so toInternalProducts
                // receives the map already updated with them.
                val (productResult, productDetails) = fetchProducts(productConfigurations)
                val productBillingResponse = OnestoreBillingResponse(productResult.responseCode)
                val internalProducts = productDetails.toInternalProducts(_cachedProductConfigurations)
                // Awaited before the callback, so purchases have been queried and handed to
                // processing before OnInitializeSucceeded fires; its own result does not affect
                // which callback is sent.
                fetchPurchases()
                if(productBillingResponse.isOk) {
                    listener.OnInitializeSucceeded(internalProducts)
                }
                else {
                    listener.OnInitializeFailed(productResult.responseCode, productResult.message)
                }
            }
        }
    }

    /**
     * Returns true once the response is isOk or canFailGracefully, or a sign-in or install/update
     * succeeds; non-recoverable or terrible failures stop the loop at once. A failed sign-in or
     * install, a recoverable error, or a response matching no branch counts as one attempt and
     * connection is tried again. For example, a recoverable code on every try gives three
     * startConnection calls, waits of 1000, 2000 and 4000 ms, and false.
     */
    internal suspend fun startConnectBillingClient(activity: Activity): Boolean {
        Logger.d("startConnectBillingClient")
        // Short-circuit so repeated calls do not reconnect a client that is already ready.
        if(_onestorePurchaseClient.isReady) return true
        var retryAttempt = 1
        var result = awaitBillingServiceConnecting(activity)

        while (retryAttempt < MAX_RETRY_ATTEMPT+1) {
            val billingResponse = OnestoreBillingResponse(result.responseCode)
            when {
                billingResponse.neededLogin -> {
                    val loginResult = loginOnestore(activity)
                    if(loginResult.isSuccessful) {
                        return true
                    }
                }
                billingResponse.neededInstallOrUpdate -> {
                    val installResult = installOrUpdateService(activity)
                    if(installResult.isSuccess) {
                        return true
                    }
                }
                billingResponse.isOk -> {
                    return true
                }
                billingResponse.canFailGracefully -> {
                    return true
                }
                billingResponse.isRecoverableError -> {
                    // Backoff is 2^retryAttempt × 500 ms, doubling per attempt; the warning is
                    // skipped on the last attempt because no further connection follows.
                    delay(2.0.pow(retryAttempt.toDouble()).toLong() * 500)
                    if(retryAttempt < MAX_RETRY_ATTEMPT) {
                        Logger.w("Retrying onestore connecting ($retryAttempt) to Init - code: ${result.responseCode}, message: ${result.message}")
                    }
                }
                billingResponse.isNonrecoverableError || billingResponse.isTerribleFailure -> {
                    Logger.e("Failed to connect onestore billing for token - code: ${result.responseCode}, message: ${result.message}")
                    break
                }
            }
            retryAttempt += 1
            // This guard stops a fourth connection call after the last attempt, so the loop exits
            // and the method returns false.
            if(retryAttempt < MAX_RETRY_ATTEMPT+1) {
                result = awaitBillingServiceConnecting(activity)
            }
        }

        return false
    }

    /**
     * Suspends until onSetupFinished delivers the setup result; onServiceDisconnected is empty, so
     * a later disconnect is not reported here and other methods rely on isReady.
     */
    private suspend fun awaitBillingServiceConnecting(activity: Activity): IapResult = suspendCoroutine {
        _onestorePurchaseClient.startConnection(object : PurchaseClientStateListener {
            override fun onSetupFinished(result: IapResult) {
                it.resume(result)
            }

            override fun onServiceDisconnected() {
            }
        })
    }

    /**
     * Returns true only when the SDK accepted the launch; the purchase outcome arrives later in
     * onPurchasesUpdated. Failures before launch go to OnPurchaseFailed, while sign-in and
     * install/update cases return false now and, once recovery succeeds, run the whole call again
     * in externalScope, discarding that call's Boolean.
     */
    override fun startPurchase(activity: Activity, productId: String, offerToken: String, extraData: String): Boolean {
        Logger.d("tryStartPurchase $productId $offerToken $extraData")
        if(!_onestorePurchaseClient.isReady) {
            Logger.e("startPurchase: BillingClient is not ready")
            _listener?.OnPurchaseFailed(productId, 2, "startPurchase: BillingClient is not ready")
            return false
        }
        val productDetails = getProductDetails(productId)
        if(productDetails == null) {
            _listener?.OnPurchaseFailed(productId, 4, "startPurchase: productDetail is not valid")
            return false
        }

        // The product type comes from the cached ProductDetail, quantity is fixed at 1 and
        // extraData travels as the developer payload.
        val purchaseFlowParams = PurchaseFlowParams.newBuilder()
            .setProductId(productId)
            .setProductType(productDetails.type)
            .setDeveloperPayload(extraData)
            .setQuantity(1)
            .build()

        // Set before launching so a failure delivered to onPurchasesUpdated names this product.
        _latestAttemptPurchaseProductId = productId

        val launchBillingFlowResult = _onestorePurchaseClient.launchPurchaseFlow(activity, purchaseFlowParams)
        val response = OnestoreBillingResponse(launchBillingFlowResult.responseCode)
        val message = launchBillingFlowResult.message
        Logger.d("launchBillingFlow: BillingResponse $response $message")

        when {
            response.neededLogin -> {
                // The repeated call re-checks readiness and product details, so it can report
                // OnPurchaseFailed itself.
                externalScope.launch {
                    val loginResult = loginOnestore(activity)
                    when {
                        loginResult.isSuccessful -> startPurchase(activity, productId, offerToken, extraData)
                         else -> {}
                    }
                }
                return false
            }
            response.neededInstallOrUpdate -> {
                externalScope.launch {
                    val updateResult = installOrUpdateService(activity)
                    when {
                        updateResult.isSuccess -> startPurchase(activity, productId, offerToken, extraData)
                        else -> {}
                    }
                }
                return false
            }
            // Any other response, including isOk and canFailGracefully, falls to the else branch
            // and counts as a successful launch.
            response.isTerribleFailure
            || response.isNonrecoverableError
            || response.isRecoverableError -> {
                _listener?.OnPurchaseFailed(productId, launchBillingFlowResult.responseCode, message)
                return false
            }
            else -> return true
        }
    }

    /**
     * Returns true as soon as the consume or acknowledge job is launched, not when it finishes.
     * False means nothing started: the client is not ready, the orderId is not cached, the
     * productId is empty, or the product has no configured type. Consumables are consumed, while
     * subscriptions and non-consumables are acknowledged.
     */
    override fun finishPurchase(orderId: String): Boolean {
        if(!_onestorePurchaseClient.isReady) {
            Logger.e("finishPurchase: BillingClient is not ready")
            return false
        }
        val purchase = getPurchase(orderId) ?: return false
        val productId = purchase.productId
        if(productId.isEmpty()) return false

        when(getProductType(productId)) {
            ProductType.None -> { return false }
            ProductType.Subscription -> {
                externalScope.launch {
                    acknowledgePurchase(purchase)
                    // The cached entry is removed once the call returns, whichever Boolean it
                    // returned.
                    removePurchase(purchase)
                }
            }
            ProductType.Consumable -> {
                externalScope.launch {
                    consumePurchase(purchase)
                    removePurchase(purchase)
                }
            }
            ProductType.NonConsumable -> {
                externalScope.launch {
                    acknowledgePurchase(purchase)
                    removePurchase(purchase)
                }
            }
        }
        return true
    }

    private fun removePurchase(data: PurchaseData) {
        _cachedPurchases.remove(data)
    }

    /**
     * Reports through the stored listener; unlike initialize, the purchase query is launched as a
     * separate job and not awaited, so the OnFetchProducts callbacks can fire before purchases are
     * processed.
     */
    override fun queryProducts(productConfigurations: List<ProductConfiguration>) {
        externalScope.launch {
            val (result, products) = fetchProducts(productConfigurations)
            val internalProducts = products.toInternalProducts(_cachedProductConfigurations)
            queryPurchases()

            if(OnestoreBillingResponse(result.responseCode).isOk) {
                _listener?.OnFetchProductsSucceeded(internalProducts)
            }
            else {
                _listener?.OnFetchProductsFailed(result.responseCode, result.message)
            }
        }
    }

    override fun queryPurchases() {
        externalScope.launch {
            fetchPurchases()
        }
    }

    /**
     * Empties the purchase cache before querying, so entries from before the call are dropped; the
     * result goes to fetchListener rather than the stored listener, and exactly one of its two
     * callbacks fires.
     */
    override fun clearAndFetchPurchases(fetchListener: IBillingFetchPurchasesListener) {
        externalScope.launch {
            _cachedPurchases.clear()
            val result = fetchPurchases()
            val isOk = OnestoreBillingResponse(result.responseCode).isOk
            when {
                isOk -> fetchListener.OnFetchPurchasesSucceeded()
                !isOk -> fetchListener.OnFetchPurchasesFailed(result.responseCode, result.message)
            }
        }
    }

    /**
     * Returns the SDK result together with the details it returned, or with an empty list when
     * that result is not OK. When the client is not ready it returns a built result with code 2
     * and leaves the configuration cache untouched. An empty configuration list makes no SDK call
     * and returns a default IapResult with an empty list.
     */
    private suspend fun fetchProducts(productConfigurations: List<ProductConfiguration>)
        : Pair<IapResult, List<ProductDetail>>
    {
        if (!_onestorePurchaseClient.isReady) {
            Logger.e("fetchProducts: BillingClient is not ready")
            val errorResult = IapResult.newBuilder()
                .setResponseCode(2)
                .setMessage("fetchProducts: BillingClient is not ready")
                .build()
            return Pair(errorResult, listOf())
        }

        // Cached before the query, so getProductType knows the configured types even for ids the
        // store does not return.
        for(productConfiguration in productConfigurations) {
            _cachedProductConfigurations[productConfiguration.productId] = productConfiguration
        }

        val requestProductIds = productConfigurations.map { it.productId }
        var productBillingResponse = OnestoreBillingResponse(0)
        var productResult = IapResult()
        val productResultList = mutableListOf<ProductDetail>()
        if(requestProductIds.isNotEmpty()) {
            val productDetailParams = ProductDetailsParams.newBuilder()
                .setProductIdList(requestProductIds)
                .setProductType("all")
                .build()

            val result = awaitQueryingProducts(productDetailParams)
            productResult = result.first
            productBillingResponse = OnestoreBillingResponse(productResult.responseCode)

            if(productBillingResponse.isOk) {
                productResultList.addAll(result.second)
            }
        }

        if(!productBillingResponse.isOk) {
            Logger.e("queryProducts: inapp type querying error")
        }
        return Pair(productResult, productResultList)
    }

    private suspend fun awaitQueryingProducts(
        params: ProductDetailsParams
    ): Pair<IapResult, List<ProductDetail>> {
        return suspendCoroutine {
            // Details are appended on every response, whatever its result code; getProductDetails
            // then uses the first entry with a matching id.
            _onestorePurchaseClient.queryProductDetailsAsync(params, object : ProductDetailsListener {
                override fun onProductDetailsResponse(result: IapResult, products: List<ProductDetail>) {
                    // Keep the details so purchases can look them up later
                    _cachedProductDetails.addAll(products)
                    it.resume(Pair(result, products))
                }
            })
        }
    }

    /**
     * Uses the same retry policy as connecting, stopping on isOk, canFailGracefully or a
     * non-recoverable or terrible failure. Only the last response's list is used, and it reaches
     * processPurchases only when that response is OK or canFailGracefully; the last result is
     * returned either way. When the client is not ready it returns a built code-2 result without
     * querying.
     */
    private suspend fun fetchPurchases(): IapResult {
        if (!_onestorePurchaseClient.isReady) {
            Logger.e("fetchPurchases: BillingClient is not ready")
            return IapResult.newBuilder()
                .setResponseCode(2)
                .setMessage("fetchPurchases: BillingClient is not ready")
                .build()
        }

        var retryAttempt = 1
        var result = IapResult()
        var purchases = listOf<PurchaseData>()
        // The do-while makes at least one query; a response matching no branch also counts as an
        // attempt and is queried again.
        do {
            val awaitResult = awaitQueryingPurchases()
            result = awaitResult.first
            val billingResponse = OnestoreBillingResponse(result.responseCode)
            purchases = awaitResult.second

            when {
                billingResponse.isOk -> break
                billingResponse.canFailGracefully -> break
                billingResponse.isRecoverableError -> {
                    // Same backoff as connecting: 1000, 2000 and 4000 ms for attempts 1 to 3.
                    delay(2.0.pow(retryAttempt.toDouble()).toLong() * 500)
                    if(retryAttempt < MAX_RETRY_ATTEMPT) {
                        Logger.w("Retrying($retryAttempt) to queryPurchases - code: ${result.responseCode}, message: ${result.message}")
                    }
                }
                billingResponse.isNonrecoverableError || billingResponse.isTerribleFailure -> {
                    Logger.e("Failed to queryPurchases - code: ${result.responseCode}, message: ${result.message}")
                    break
                }
            }
            retryAttempt += 1
        } while(retryAttempt < MAX_RETRY_ATTEMPT+1)

        if(OnestoreBillingResponse(result.responseCode).isOk || OnestoreBillingResponse(result.responseCode).canFailGracefully) {
            processPurchases(purchases)
        }
        return result
    }

    /**
     * Queries with type "all" and suspends until the listener delivers both the result and the
     * purchase list.
     */
    private suspend fun awaitQueryingPurchases(): Pair<IapResult, List<PurchaseData>> {
        return suspendCoroutine {
            _onestorePurchaseClient.queryPurchasesAsync(
                "all",
                object : QueryPurchasesListener {
                    override fun onPurchasesResponse(result: IapResult, purchases: List<PurchaseData>) {
                        it.resume(Pair(result, purchases))
                    }
                }
            )
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger.d("onCreate")
    }

    /**
     * Ends the connection only when the client is ready.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger.d("onDestroy")
        if (_onestorePurchaseClient.isReady) {
            Logger.d("BillingClient can only be used once -- closing connection")
            _onestorePurchaseClient.endConnection()
        }
    }

    /**
     * Code 0 hands the list, null included, to processPurchases; any other code is reported as a
     * failed purchase of _latestAttemptPurchaseProductId with the SDK's code and message.
     */
    override fun onPurchasesUpdated(iapResult: IapResult, purchases: List<PurchaseData>?) {
        val code = iapResult.responseCode
        val message = iapResult.message

        Logger.d("onPurchasesUpdated: $code $message")

        when {
            code == 0 -> {
                when (purchases) {
                    null -> {
                        Logger.d("onPurchasesUpdated: null purchase list")
                        processPurchases(null)
                    }
                    else -> {
                        processPurchases(purchases)
                    }
                }
            }
            else -> {
                _listener?.OnPurchaseFailed(_latestAttemptPurchaseProductId, code, message)
            }
        }
    }

    /**
     * Null lists are only logged; a non-null list, even an empty one, goes to a ProcessPurchases
     * job in externalScope, so the caller, including the SDK callback, returns without waiting.
     */
    private fun processPurchases(purchasesList: List<PurchaseData>?) {
        Logger.d("processPurchases: " + (purchasesList?.size) + " purchase(s)")
        if(purchasesList == null) return
        externalScope.launch(block = ProcessPurchases(purchasesList = purchasesList, billingClient = this@OnestoreBillingClient))
    }

    /**
     * Returns true on isOk or canFailGracefully, and false after a non-recoverable or terrible
     * failure or after three recoverable failures; logs use the orderId of the purchase returned
     * by the SDK callback.
     */
    private suspend fun consumePurchase(purchase: PurchaseData) : Boolean {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseData(purchase)
            .build()

        Logger.d("ConsumePurchase : " + purchase.orderId)

        var retryAttempt = 1
        do {
            val result = awaitConsume(consumeParams)

            val iapResult = result.first
            val consumedPurchase = result.second

            val billingResponse = OnestoreBillingResponse(iapResult.responseCode)

            Logger.d("ConsumePurchase Response : ${iapResult.responseCode}")

            when {
                billingResponse.isOk -> {
                    Logger.d("Consume success - orderId: ${consumedPurchase.orderId}")
                    return true
                }
                billingResponse.canFailGracefully -> {
                    // Handle failure to consume already consumed items
                    Logger.d("orderId ${consumedPurchase.orderId} is already owned.")
                    return true
                }
                billingResponse.isRecoverableError -> {
                    delay(2.0.pow(retryAttempt.toDouble()).toLong() * 500)
                    if(retryAttempt < MAX_RETRY_ATTEMPT) {
                        Logger.w("Retrying($retryAttempt) to consume for orderId ${consumedPurchase.orderId} - code: ${iapResult.responseCode}, message: ${iapResult.message}")
                    }
                }
                billingResponse.isNonrecoverableError || billingResponse.isTerribleFailure -> {
                    Logger.e("Failed to consume for orderId ${consumedPurchase.orderId} - code: ${iapResult.responseCode}, message: ${iapResult.message}")
                    break
                }
            }
            retryAttempt += 1
        } while(retryAttempt < MAX_RETRY_ATTEMPT+1)

        return false
    }

    private suspend fun awaitConsume(params: ConsumeParams): Pair<IapResult, PurchaseData> {
        return suspendCoroutine {
            _onestorePurchaseClient.consumeAsync(params, object : ConsumeListener {
                override fun onConsumeResponse(result: IapResult, purchase: PurchaseData) {
                    it.resume(Pair(result, purchase))
                }
            })
        }
    }

    /**
     * Same retry policy and return values as consumePurchase.
     */
    private suspend fun acknowledgePurchase(purchase: PurchaseData) : Boolean {
        // A purchase with purchaseState 0 that is already acknowledged returns true without an SDK
        // call.
        if(purchase.purchaseState == 0 &&
            purchase.isAcknowledged) return true

        val acknowledgeParams = AcknowledgeParams.newBuilder()
            .setPurchaseData(purchase)
            .build()

        var retryAttempt = 1
        do {
            val result = awaitAcknowledge(acknowledgeParams)

            val iapResult = result.first
            val acknowledgedPurchaseData= result.second

            val billingResponse = OnestoreBillingResponse(iapResult.responseCode)

            when {
                billingResponse.isOk -> {
                    Logger.d("Acknowledge success - orderId: ${acknowledgedPurchaseData.orderId}")
                    return true
                }
                billingResponse.canFailGracefully -> {
                    Logger.d("orderId ${acknowledgedPurchaseData.orderId} is already owned.")
                    return true
                }
                billingResponse.isRecoverableError -> {
                    delay(2.0.pow(retryAttempt.toDouble()).toLong() * 500)
                    if(retryAttempt < MAX_RETRY_ATTEMPT) {
                        Logger.w("Retrying($retryAttempt) to acknowledge for orderId ${purchase.orderId} - code: ${iapResult.responseCode}, message: ${iapResult.message}")
                    }
                }
                billingResponse.isNonrecoverableError || billingResponse.isTerribleFailure -> {
                    Logger.e("Failed to acknowledge for token ${purchase.orderId} - code: ${iapResult.responseCode}, message: ${iapResult.message}")
                    break
                }
            }
            retryAttempt += 1
        } while(retryAttempt < MAX_RETRY_ATTEMPT+1)

        return false
    }

    private suspend fun awaitAcknowledge(params: AcknowledgeParams): Pair<IapResult, PurchaseData> {
        return suspendCoroutine {
            _onestorePurchaseClient.acknowledgeAsync(params, object : AcknowledgeListener {
                override fun onAcknowledgeResponse(result: IapResult, acknowledgedPurchase: PurchaseData) {
                    it.resume(Pair(result, acknowledgedPurchase))
                }
            })
        }
    }

    /**
     * Returns the install/update result rather than the reconnection result; on success it
     * reconnects through startConnectBillingClient, whose Boolean is discarded, so callers test
     * only isSuccess. That reconnection runs its own retry loop and can itself reach this method
     * again.
     */
    private suspend fun installOrUpdateService(activity: Activity): IapResult {
        val installOrUpdateResult = awaitUpdateOrInstall(activity)
        if(installOrUpdateResult.isSuccess) {
            startConnectBillingClient(activity)
        }
        return installOrUpdateResult
    }

    private suspend fun awaitUpdateOrInstall(activity: Activity): IapResult = suspendCoroutine {
        _onestorePurchaseClient.launchUpdateOrInstallFlow(activity, object : IapResultListener {
            override fun onResponse(result: IapResult) {
                it.resume(result)
            }
        })
    }

    /**
     * Tries silent sign-in first and returns it when successful; otherwise launches the
     * interactive sign-in flow and returns that result, successful or not.
     */
    private suspend fun loginOnestore(activity: Activity): SignInResult {
        val signInClient = GaaSignInClient.getClient(activity)

        val silentLoginResult = awaitSilentSignIn(signInClient)
        if(silentLoginResult.isSuccessful) {
            return silentLoginResult
        }

        // The interactive flow is started from Dispatchers.Main, while callers run on
        // externalScope's dispatcher.
        return withContext(Dispatchers.Main) {
            awaitManuallySignIn(signInClient, activity)
        }
    }

    private suspend fun awaitSilentSignIn(client: GaaSignInClient): SignInResult = suspendCoroutine {
        client.silentSignIn(object : OnAuthListener {
            override fun onResponse(result: SignInResult) {
                it.resume(result)
            }
        })
    }

    /**
     * Suspends until the sign-in flow reports a result; internal visibility lets other code in the
     * module call it directly.
     */
    internal suspend fun awaitManuallySignIn(client: GaaSignInClient, activity: Activity): SignInResult  = suspendCoroutine {
        client.launchSignInFlow(activity, object : OnAuthListener {
            override fun onResponse(result: SignInResult) {
                it.resume(result)
            }
        })
    }
}
