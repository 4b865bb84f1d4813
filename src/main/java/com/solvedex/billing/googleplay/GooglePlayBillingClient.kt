/*
 * Wraps the Google Play Billing library behind IBillingClient and turns its callbacks and suspend
 * calls into listener events for the rest of the app. initialize connects with retries, loads
 * product details for the given configurations and then loads owned purchases. queryProducts,
 * queryPurchases, clearAndFetchPurchases and finishPurchase each run their work as coroutines on
 * externalScope. The caches are shared, and their order matters: configurations and product
 * details must be filled before purchases are accepted, because processPurchases drops any
 * purchase whose product has no cached details, and finishPurchase needs the configuration to
 * choose between consume and acknowledge. Purchases reach processPurchases both from fetches and
 * from onPurchasesUpdated after startPurchase launches a flow.
 */
package com.solvedex.billing.googleplay

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.solvedex.billing.IBillingClient
import com.solvedex.billing.IBillingFetchPurchasesListener
import com.solvedex.billing.IBillingListener
import com.solvedex.billing.IPurchase
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType
import com.solvedex.core.util.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as its own PurchasesUpdatedListener, so the result of every billing flow arrives in
 * onPurchasesUpdated. The default scope uses a SupervisorJob, so one failing launched task does
 * not cancel the others.
 */
class GooglePlayBillingClient(
    applicationContext: Context,
    internal val externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : IBillingClient, DefaultLifecycleObserver, PurchasesUpdatedListener {

    companion object {
        private const val TAG = "GooglePlayBillingClient"
        /**
         * Total number of tries for connecting, querying purchases, consuming and acknowledging.
         * Because attempt counts from 1, the backoff waits 1000, 2000 and 4000 ms after the first,
         * second and third recoverable failures.
         */
        private const val MAX_RETRY_ATTEMPT = 3
    }

    /**
     * Event Listener
     */
    private var _listener: IBillingListener? = null

    /**
     * Google Play Billing Client
     */
    private val _googlePlayBillingClient = BillingClient.newBuilder(applicationContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Purchases
     */
    private val _cachedInternalPurchases = mutableListOf<IPurchase>()
    /**
     * Raw purchases, matched by purchaseToken. processPurchases uses this list to skip tokens it
     * has already seen. _cachedInternalPurchases above holds the converted form of each purchase
     * added here and is looked up by transactionId.
     */
    private val _cachedPurchases = mutableListOf<Purchase>()

    /**
     * ProductDetails
     */
    internal val _cachedProductDetails = mutableListOf<ProductDetails>()

    /**
     * Product Configurations
     */
    private var _cachedProductConfigurations: MutableMap<String, ProductConfiguration> =
        mutableMapOf()

    /**
     * Latest purchase product id
     */
    private var _latestAttemptPurchaseProductId: String = ""

    /**
     * A product counts as available only once awaitQueryingProducts has cached its ProductDetails
     * from a successful query.
     */
    private fun isAvailableProduct(productId: String): Boolean {
        return getProductDetails(productId) != null
    }

    private fun isExistPurchaseByPurchaseToken(purchaseToken: String): Boolean {
        return getPurchaseByPurchaseToken(purchaseToken) != null
    }

    internal fun getProductDetails(productId: String): ProductDetails? {
        return _cachedProductDetails.find { it.productId == productId }
    }

    private fun getPurchaseByPurchaseToken(purchaseToken: String): Purchase? {
        return _cachedPurchases.find { it.purchaseToken == purchaseToken }
    }

    /**
     * Resolves an order id in two steps: the converted purchase gives the purchaseToken, and the
     * token then selects the raw Purchase that consume and acknowledge calls need. Returns null if
     * either lookup misses.
     */
    private fun getPurchase(orderId: String): Purchase? {
        val internalPurchase = getInternalPurchase(orderId) ?: return null
        return getPurchaseByPurchaseToken(internalPurchase.purchaseToken)
    }

    /**
     * Compares the transactionId of each converted purchase with the value that finishPurchase
     * receives as orderId.
     */
    private fun getInternalPurchase(orderId: String): IPurchase? {
        return _cachedInternalPurchases.find { it.transactionId == orderId }
    }

    /**
     * Returns ProductType.None both for ids never passed to fetchProducts and for a stored entry
     * whose value is null, and finishPurchase then refuses the order.
     */
    private fun getProductType(productId: String): ProductType {
        return if (_cachedProductConfigurations.containsKey(productId)) {
            val config = _cachedProductConfigurations[productId]
            config?.productType ?: ProductType.None
        } else {
            ProductType.None
        }
    }

    /**
     * Reflects only the connection state of the Play client, not whether products or purchases
     * have been loaded.
     */
    override fun isAvailable(): Boolean {
        return _googlePlayBillingClient.isReady
    }

    override fun initialize(
        activity: android.app.Activity,
        listener: IBillingListener,
        productConfigurations: List<ProductConfiguration>
    ) {
        // The listener is replaced even when the client is already connected. In that case nothing
        // else runs and no initialize callback is sent.
        _listener = listener

        if (!_googlePlayBillingClient.isReady) {
            Logger.d("BillingClient: Start connection...")

            externalScope.launch {
                // The boolean result is not checked. If the connection failed, fetchProducts finds
                // the client not ready and returns code -1, which then reaches OnInitializeFailed.
                startConnectBillingClient()

                // Products must load before purchases: fetchProducts fills the configuration cache
                // that toInternalProducts reads, and processPurchases keeps only purchases whose
                // product details are cached.
                val (fetchProductsResult, fetchProductsDetails) = fetchProducts(
                    productConfigurations
                )

                val fetchProductsResponse = GooglePlayBillingResponse(fetchProductsResult.responseCode)
                val initializationProducts = fetchProductsDetails.toInternalProducts(_cachedProductConfigurations)

                // These results do not change the outcome, which depends only on the product
                // query. Purchases found here are reported through the listener before the
                // initialize callback.
                fetchPurchases(BillingClient.ProductType.INAPP)
                fetchPurchases(BillingClient.ProductType.SUBS)

                if (fetchProductsResponse.isOk) {
                    listener.OnInitializeSucceeded(
                        initializationProducts
                    )
                } else {
                    listener.OnInitializeFailed(
                        fetchProductsResult.responseCode.toBillingInitializeError().code,
                        fetchProductsResult.debugMessage
                    )
                }
            }
        }
    }

    /**
     * Connects the billing client, retrying recoverable errors with exponential backoff.
     * Returns true when the client is ready or the failure can be ignored.
     */
    internal suspend fun startConnectBillingClient(): Boolean {
        var attempt = 1
        Logger.d("startConnectBillingClient")

        if (_googlePlayBillingClient.isReady) {
            return true
        }

        // Suspends until the Play client reports that setup has finished.
        var billingResult: BillingResult = awaitBillingServiceConnecting()
        var response = GooglePlayBillingResponse(billingResult.responseCode)

        // Example with three recoverable failures: try 1 waits 1000 ms, attempt becomes 2 and the
        // client reconnects; try 2 waits 2000 ms and attempt becomes 3; try 3 waits 4000 ms
        // without a log line, attempt becomes 4 and the method returns false. A code that fits
        // none of the categories skips the wait but still uses up an attempt.
        while (true) {
            when {
                response.isOk -> {
                    return true
                }
                // Responses classed as canFailGracefully are treated like success, so
                // initialization goes on.
                response.canFailGracefully -> {
                    return true
                }
                response.isRecoverableError -> {
                    // Waits 500 ms times 2 to the power of attempt before the next connection try.
                    delay(500L * 2.toDouble().pow(attempt).toLong())

                    if (attempt < MAX_RETRY_ATTEMPT) {
                        Logger.w("Retrying($attempt) to Init - code: ${billingResult.responseCode}, message: "
                                + "${billingResult.debugMessage}")
                    }
                }
                response.isNonrecoverableError -> {
                    Logger.e("Failed to connect google play billing for token - code: ${billingResult.responseCode}, message: "
                            + "${billingResult.debugMessage}")
                    return false
                }
                response.isTerribleFailure -> {
                    Logger.e("Failed to connect google play billing for token - code: ${billingResult.responseCode}, message: "
                            + "${billingResult.debugMessage}")
                    return false
                }
            }

            attempt++

            if (attempt >= MAX_RETRY_ATTEMPT + 1) {
                return false
            }

            // Retry the connection
            billingResult = awaitBillingServiceConnecting()
            response = GooglePlayBillingResponse(billingResult.responseCode)
        }
    }

    /**
     * Bridges the callback API to a suspend call. The coroutine resumes only from
     * onBillingSetupFinished; a service disconnect is only logged and does not resume it.
     */
    private suspend fun awaitBillingServiceConnecting() : BillingResult = suspendCoroutine { continuation ->
        val billingListener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                continuation.resume(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                Logger.w("BillingClient: Service disconnected")
            }
        }
        _googlePlayBillingClient.startConnection(billingListener)
    }

    override fun startPurchase(activity: android.app.Activity, productId: String, offerToken: String, extraData: String): Boolean {
        Logger.d("startPurchase ${productId} ${offerToken} ${extraData}")

        // A failure here is reported twice, through OnPurchaseFailed and through the false return.
        // The not-ready case uses code -1, converted by toBillingPurchaseError.
        if (!_googlePlayBillingClient.isReady) {
            Logger.e("startPurchase: BillingClient is not ready")
            _listener?.OnPurchaseFailed(
                productId,
                (-1).toBillingPurchaseError().code,
                "startPurchase: BillingClient is not ready"
            )
            return false
        }

        // Only products cached by a successful query can be bought, so initialize or queryProducts
        // must already have completed for this id.
        val productDetail = this.getProductDetails(productId)

        if (productDetail == null) {
            _listener?.OnPurchaseFailed(
                productId,
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE.toBillingPurchaseError().code,
                "startPurchase: productDetail is not valid"
            )
            return false
        }

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetail)
            .apply { if (offerToken.isNotEmpty()) setOfferToken(offerToken) } // a one-time product has its own
            .build()

        val productParamsList = listOf(productParams)

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productParamsList)
            .setObfuscatedAccountId(extraData)
            .build()

        // Stored before the flow is launched so that onPurchasesUpdated, whose error results carry
        // no product id, can name the product in OnPurchaseFailed.
        _latestAttemptPurchaseProductId = productId

        // launchBillingFlow only reports whether the flow could start; the purchase result itself
        // arrives later in onPurchasesUpdated.
        val response = _googlePlayBillingClient.launchBillingFlow(activity, billingFlowParams)

        val billingResponse = GooglePlayBillingResponse(response.responseCode)

        Logger.d(
            "launchBillingFlow: BillingResponse $billingResponse ${response.debugMessage}"
        )

        // The three error branches are empty so that they all fall through to the shared failure
        // report below. Every other response, OK included, returns true.
        when {
            // Results from your flow is error unless it can be fixed
            billingResponse.isTerribleFailure -> {
            }

            // Results from your flow is not acceptable. At this time, repurchase may work
            billingResponse.isNonrecoverableError -> {
            }

            // Results from request is not accepted, but it is retryable
            billingResponse.isRecoverableError -> {
            }

            else -> {
                return true
            }
        }

        _listener?.OnPurchaseFailed(
            productId,
            response.responseCode.toBillingPurchaseError().code,
            response.debugMessage
        )

        return false
    }

    override fun finishPurchase(orderId: String): Boolean {
        if (!_googlePlayBillingClient.isReady) {
            Logger.e("finishPurchase: BillingClient is not ready")
            return false
        }

        // The order id must match an IPurchase cached by processPurchases. An unknown order
        // returns false with no listener call.
        val purchase = this.getPurchase(orderId) ?: return false

        val productId = purchase.firstProductId()

        if (productId.isEmpty()) {
            return false
        }

        // The product's configuration, stored by fetchProducts, decides how the purchase is
        // finished.
        val productType = getProductType(productId)

        if (productType == ProductType.None) {
            return false
        }

        // Consumables are consumed so they can be bought again, while non-consumables and
        // subscriptions are acknowledged. Each call runs in a background coroutine, and the raw
        // purchase is removed from _cachedPurchases once the call returns, whatever its result, so
        // true here means the work was started, not finished.
        when (productType) {
            ProductType.Consumable -> {
                externalScope.launch {
                    consumePurchase(purchase.purchaseToken)
                    removePurchase(purchase)
                }
            }
            ProductType.NonConsumable -> {
                externalScope.launch {
                    acknowledgePurchase(purchase.purchaseToken)
                    removePurchase(purchase)
                }
            }
            ProductType.Subscription -> {
                externalScope.launch {
                    acknowledgePurchase(purchase.purchaseToken)
                    removePurchase(purchase)
                }
            }
            else -> return false
        }

        return true
    }

    /**
     * Drops only the raw Purchase; the converted IPurchase stays in _cachedInternalPurchases.
     */
    private fun removePurchase(purchase: Purchase) {
        this._cachedPurchases.remove(purchase)
    }

    override fun queryProducts(productConfigurations: List<ProductConfiguration>) {
        // The product query is awaited, but queryPurchases launches its own coroutine, so the
        // product callback does not wait for the purchase fetch.
        externalScope.launch {
            val (fetchProductsResult, fetchProductsDetails) = fetchProducts(
                productConfigurations
            )

            val billingResponse = GooglePlayBillingResponse(
                fetchProductsResult.responseCode
            )

            val products = fetchProductsDetails.toInternalProducts(_cachedProductConfigurations)

            queryPurchases()

            if (billingResponse.isOk) {
                _listener?.OnFetchProductsSucceeded(
                    products
                )
            } else {
                _listener?.OnFetchProductsFailed(
                    fetchProductsResult.responseCode.toBillingFetchError().code,
                    fetchProductsResult.debugMessage
                )
            }
        }
    }

    /**
     * Fetches in-app purchases and then subscriptions in one coroutine. Results reach the listener
     * only through processPurchases, and fetch errors are only logged.
     */
    override fun queryPurchases() {
        externalScope.launch {
            fetchPurchases(BillingClient.ProductType.INAPP)
            fetchPurchases(BillingClient.ProductType.SUBS)
        }
    }

    override fun clearAndFetchPurchases(fetchListener: IBillingFetchPurchasesListener) {
        externalScope.launch {

            // Clearing the raw cache lets processPurchases treat every returned purchase as new
            // and report it again; _cachedInternalPurchases is left as it is.
            this@GooglePlayBillingClient._cachedPurchases.clear()

            // Both product types are always fetched, even when the first fetch fails.
            val inAppQueryPurchasesResult = fetchPurchases(BillingClient.ProductType.INAPP)
            val subsQueryPurchasesResult = fetchPurchases(BillingClient.ProductType.SUBS)

            val inAppFetchSucceeded = GooglePlayBillingResponse(inAppQueryPurchasesResult.responseCode).isOk
            val subsFetchSucceeded = GooglePlayBillingResponse(subsQueryPurchasesResult.responseCode).isOk

            if (inAppFetchSucceeded && subsFetchSucceeded) {
                fetchListener.OnFetchPurchasesSucceeded()
                return@launch
            }

            // When both fetches fail, only the in-app error is reported. Unlike the other
            // callbacks, the raw Play response code is passed on without conversion.
            if (!inAppFetchSucceeded) {
                fetchListener.OnFetchPurchasesFailed(
                    inAppQueryPurchasesResult.responseCode,
                    inAppQueryPurchasesResult.debugMessage
                )
                return@launch
            }

            if (!subsFetchSucceeded) {
                fetchListener.OnFetchPurchasesFailed(
                    subsQueryPurchasesResult.responseCode,
                    subsQueryPurchasesResult.debugMessage
                )
                return@launch
            }
        }
    }

    /**
     * Returns the result that decides success, together with every detail fetched from a
     * successful group. awaitQueryingProducts also caches those details.
     */
    private suspend fun fetchProducts(
        productConfigurations: List<ProductConfiguration>
    ): Pair<BillingResult, List<ProductDetails>> {
        // The not-ready case becomes a built result with code -1 and no details, so callers handle
        // it like any other query error.
        if (!_googlePlayBillingClient.isReady) {
            Logger.e("fetchProducts: BillingClient is not ready")

            val errorResult = BillingResult.newBuilder()
                .setResponseCode(-1)
                .setDebugMessage("fetchProducts: BillingClient is not ready")
                .build()

            return Pair(errorResult, emptyList<ProductDetails>())
        }

        // Configurations are stored before querying and replace earlier entries with the same
        // productId, so the last duplicate in the list wins. Entries that map to neither SUBS nor
        // INAPP are stored but never queried.
        for (productConfiguration in productConfigurations) {
            this._cachedProductConfigurations[productConfiguration.productId] = productConfiguration
        }

        // Build the query params separately for each Google Play product type
        val subQueryProductParams =
            productConfigurations.filter { config ->
                config.productType.toGooglePlayProductType() == BillingClient.ProductType.SUBS
            }.map { config ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(config.productId)
                    .setProductType(config.productType.toGooglePlayProductType())
                    .build()
            }
        val inappQueryProductParams =
            productConfigurations.filter { config ->
                config.productType.toGooglePlayProductType() == BillingClient.ProductType.INAPP
            }.map { config ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(config.productId)
                    .setProductType(config.productType.toGooglePlayProductType())
                    .build()
            }

        val details: MutableList<ProductDetails> = mutableListOf()

        var subQueryResult: BillingResult = BillingResult()
        // Both responses start as OK, so a product type with nothing to query counts as successful
        // in the final check.
        var subQueryResponse: GooglePlayBillingResponse = GooglePlayBillingResponse(BillingClient.BillingResponseCode.OK)

        var inappQueryResult: BillingResult = BillingResult()
        var inappQueryResponse: GooglePlayBillingResponse = GooglePlayBillingResponse(BillingClient.BillingResponseCode.OK)

        /**
         * Get Product Details for Subscriptions
         */
        if (subQueryProductParams.isNotEmpty()) {
            // Subscriptions are queried before in-app products. A failed group adds no details,
            // but the other group is still queried.
            val queryProductsResult =
                awaitQueryingProducts(subQueryProductParams)

            subQueryResult = queryProductsResult.first
            subQueryResponse = GooglePlayBillingResponse(queryProductsResult.first.responseCode)

            if (subQueryResponse.isOk) {
                details.addAll(queryProductsResult.second)
            }
        }

        /**
         * Get Product Details for InApps
         */
        if (inappQueryProductParams.isNotEmpty()) {
            val queryProductsResult =
                awaitQueryingProducts(inappQueryProductParams)

            inappQueryResult = queryProductsResult.first
            inappQueryResponse = GooglePlayBillingResponse(queryProductsResult.first.responseCode)

            if (inappQueryResponse.isOk) {
                details.addAll(queryProductsResult.second)
            }
        }

        when {
            // Example: if subscriptions fail and in-app succeeds, the second branch returns the
            // subscription result with only the in-app details. When both succeed, the in-app
            // result is returned; with no in-app products, that is the default BillingResult.
            subQueryResponse.isOk && inappQueryResponse.isOk -> {
                return Pair(inappQueryResult, details)
            }
            !subQueryResponse.isOk -> {
                Logger.e("queryProducts: subs type querying error")
                return Pair(subQueryResult, details)
            }
            else -> {
                Logger.e("queryProducts: inapp type querying error")
                return Pair(inappQueryResult, details)
            }
        }
    }

    private suspend fun awaitQueryingProducts(productParams: List<QueryProductDetailsParams.Product>): Pair<BillingResult, List<ProductDetails>> =
        suspendCoroutine { continuation ->

            val listener = ProductDetailsResponseListener { billingResult, productDetailsList ->
                // Keep only the latest details per product id in the cache
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // On success, cached entries whose product id appears in the new list are
                    // replaced, so repeated queries do not duplicate details. A failed query
                    // leaves the cache as it was.
                    _cachedProductDetails.removeAll { cached ->
                        productDetailsList.any { it.productId == cached.productId }
                    }
                    _cachedProductDetails.addAll(productDetailsList)
                }
                // Resumes with the result whatever its response code, so the caller decides how to
                // treat errors.
                continuation.resume(Pair(billingResult, productDetailsList))
            }
            val params = QueryProductDetailsParams.newBuilder().apply {
                setProductList(productParams)
            }
            _googlePlayBillingClient.queryProductDetailsAsync(params.build(), listener)
        }

    /**
     * Only responses classed as OK or canFailGracefully pass their purchases to processPurchases.
     * The returned BillingResult is the one from the last try.
     */
    private suspend fun fetchPurchases(productType: String): BillingResult {
        if (!_googlePlayBillingClient.isReady) {
            Logger.e("fetchProducts: BillingClient is not ready")

            val errorResult = BillingResult.newBuilder()
                .setResponseCode(-1)
                .setDebugMessage("fetchPurchases: BillingClient is not ready")
                .build()

            return errorResult
        }

        var queryPurchasesResult = BillingResult()

        var attempt = 1

        // Retries follow the same schedule as startConnectBillingClient: at most three queries,
        // with waits of 1000, 2000 and 4000 ms after recoverable failures.
        while (true) {
            val params = QueryPurchasesParams.newBuilder().apply {
                setProductType(productType)
            }.build()

            // This is the library's suspend extension, so the loop waits for each query to finish
            // before checking its result.
            val result = _googlePlayBillingClient.queryPurchasesAsync(params)

            queryPurchasesResult = result.billingResult

            val response = GooglePlayBillingResponse(result.billingResult.responseCode)
            when {
                response.isOk -> {
                    processPurchases(result.purchasesList)
                    break
                }
                response.canFailGracefully -> {
                    processPurchases(result.purchasesList)
                    break
                }
                response.isRecoverableError -> {
                    delay(500L * 2.toDouble().pow(attempt).toLong())

                    if (attempt < MAX_RETRY_ATTEMPT) {
                        Logger.w("Retrying($attempt) to queryPurchases - code: ${queryPurchasesResult.responseCode}, message: "
                                + "${queryPurchasesResult.debugMessage}")
                    }
                }
                response.isNonrecoverableError || response.isTerribleFailure -> {
                    Logger.e(
                        "Failed to queryPurchases - code: ${queryPurchasesResult.responseCode}, message: "
                                + "${queryPurchasesResult.debugMessage}"
                    )
                    break
                }
            }

            attempt++

            if (attempt >= MAX_RETRY_ATTEMPT + 1) {
                break
            }
        }

        return queryPurchasesResult
    }


    /**
     * Lifecycle Observer Delegate
     */
    override fun onCreate(owner: LifecycleOwner) {
        Logger.d("onCreate")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.d("onDestroy")

        // endConnection is called only while the client is connected.
        if (_googlePlayBillingClient.isReady) {
            Logger.d("BillingClient can only be used once -- closing connection");
            _googlePlayBillingClient.endConnection()
        }
    }

    /**
     * PurchasedListener
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Logger.d("onPurchasesUpdated: ${responseCode} ${debugMessage}")

        // Only an OK result carries purchases. Any other code, including a user cancel, is
        // reported as a failure for the product of the most recent startPurchase call.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                Logger.d("onPurchasesUpdated: null purchase list")
                processPurchases(null)
            } else {
                processPurchases(purchases)
            }
        } else {
            _listener?.OnPurchaseFailed(
                _latestAttemptPurchaseProductId,
                billingResult.responseCode.toBillingPurchaseError().code,
                billingResult.debugMessage
            )
        }
    }

    /**
     * Takes purchases both from fetches and from purchase updates, and reports a purchase only
     * when its token is not yet in _cachedPurchases.
     */
    private fun processPurchases(purchasesList: List<Purchase>?) {
        Logger.d("processPurchases: ${purchasesList?.size} purchase(s)")

        if (null == purchasesList) {
            return
        }

        purchasesList.forEach { purchase ->
            Logger.d("#######")
            Logger.d("purchasesList / ProductId : ${purchase.firstProductId()}")
            Logger.d("purchasesList / OrderId : ${purchase.orderId}")
            Logger.d("purchasesList / isAcknowledged : ${purchase.isAcknowledged}")
            Logger.d("purchasesList / purchaseToken : ${purchase.purchaseToken}")
            Logger.d("purchasesList / purchaseState : ${purchase.purchaseState}")
            Logger.d("purchasesList / isAvailableProduct : ${this.isAvailableProduct(purchase.firstProductId())}")
            Logger.d("#######")
        }

        // Example: from a list where t1 is already cached, t2 is new for a cached product, and t3
        // belongs to a product without cached details, only t2 is kept, added to both caches and
        // reported.
        val newPurchases = purchasesList.filter { purchase ->
            isAvailableProduct(purchase.firstProductId()) && !isExistPurchaseByPurchaseToken(
                purchase.purchaseToken
            )
        }

        newPurchases.forEach { purchase ->
            Logger.d("newPurchases / ProductId : ${purchase.firstProductId()}")
        }

        this._cachedPurchases.addAll(newPurchases)

        Logger.d("processPurchases: latestPurchases ${this._cachedPurchases.size} newPurchases ${newPurchases.size}")

        val newInternalPurchases = newPurchases.map {
            it.toInternalPurchase()
        }

        this._cachedInternalPurchases.addAll(newInternalPurchases)

        newInternalPurchases.forEach {
            Logger.d("processPurchases: ProductID : ${it.productIds.first()}")

            // Only a GooglePlayPurchase in the PURCHASED state counts as a success. Any other
            // state, such as pending, is reported as a failure with the pending code, while the
            // purchase stays cached.
            val purchase = it as? GooglePlayPurchase
            if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                _listener?.OnPurchaseSucceeded(it)
            } else {
                _listener?.OnPurchaseFailed(
                    it.productIds.first(),
                    GooglePlayBillingResponse.PURCHASE_STATE_PENDING.toBillingPurchaseError().code,
                    "Purchase State is not PURCHASED"
                )
            }
        }
    }

    /**
     * Returns true when Play consumed the token or the response counts as canFailGracefully.
     * Returns false after a non-recoverable error or after three recoverable failures, waiting
     * 1000, 2000 and 4000 ms after each of them.
     */
    private suspend fun consumePurchase(purchaseToken: String): Boolean {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        Logger.d("ConsumePurchase : $purchaseToken")

        var attempt = 1

        while (true) {
            // Calls the library's suspend consumePurchase extension with the params; this class's
            // own consumePurchase takes a token string instead.
            val consumeResult = _googlePlayBillingClient.consumePurchase(params)
            val billingResult = consumeResult.billingResult

            val response = GooglePlayBillingResponse(consumeResult.billingResult.responseCode)

            Logger.d("ConsumePurchase Response : ${consumeResult.billingResult.responseCode}")

            when {
                response.isOk -> {
                    Logger.d("Consume success - token: $purchaseToken")
                    return true
                }
                response.canFailGracefully -> {
                    Logger.d("Token $purchaseToken is already owned.")
                    return true
                }
                response.isRecoverableError -> {
                    // Exponential backoff before the next attempt.
                    delay(500L * 2.toDouble().pow(attempt).toLong())

                    if (attempt < MAX_RETRY_ATTEMPT) {
                        Logger.w(
                            "Retrying($attempt) to consume for token $purchaseToken - code: ${billingResult.responseCode}, message: " +
                                    "${billingResult.debugMessage}"
                        )
                    }
                }
                response.isNonrecoverableError || response.isTerribleFailure -> {
                    Logger.e(
                        "Failed to consume for token $purchaseToken - code: ${billingResult.responseCode}, message: " +
                                "${billingResult.debugMessage}"
                    )
                    return false
                }
            }

            attempt++

            if (attempt >= MAX_RETRY_ATTEMPT + 1) {
                return false
            }
        }
    }

    /**
     * Uses the same retry rules and return values as consumePurchase, applied to acknowledging a
     * non-consumable or subscription token.
     */
    private suspend fun acknowledgePurchase(purchaseToken: String): Boolean {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        var attempt = 1

        while (true) {
            val acknowledgeResult = _googlePlayBillingClient.acknowledgePurchase(params)

            val response = GooglePlayBillingResponse(acknowledgeResult.responseCode)

            when {
                response.isOk -> {
                    Logger.d("Acknowledge success - token: $purchaseToken")
                    return true
                }
                response.canFailGracefully -> {
                    Logger.d("Token $purchaseToken is already owned.")
                    return true
                }
                response.isRecoverableError -> {
                    // Exponential backoff before the next attempt.
                    delay(500L * 2.toDouble().pow(attempt).toLong())

                    if (attempt < MAX_RETRY_ATTEMPT) {
                        Logger.w(
                            "Retrying($attempt) to acknowledge for token $purchaseToken - code: ${acknowledgeResult.responseCode}, message: " +
                                    "${acknowledgeResult.debugMessage}"
                        )
                    }
                }
                response.isNonrecoverableError || response.isTerribleFailure -> {
                    Logger.e(
                        "Failed to acknowledge for token $purchaseToken - code: ${acknowledgeResult.responseCode}, message: " +
                                "${acknowledgeResult.debugMessage}"
                    )
                    return false
                }
            }

            attempt++

            if (attempt >= MAX_RETRY_ATTEMPT + 1) {
                return false
            }
        }
    }
}
