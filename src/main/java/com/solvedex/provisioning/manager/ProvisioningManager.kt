/*
 * Runs the provisioning sequence for a host activity and reports the outcome to a
 * ProvisioningDelegate. load works in one coroutine on the main scope and suspends through each
 * step in order: notification permission, gateway endpoint, metadata, age test, then, only if the
 * gateway succeeded, terms, the maintenance and force-update checks, the optional device IdP fetch
 * and the final metadata result. The permission, age test and terms steps turn callbacks into
 * suspension with suspendCoroutine. The age test and terms steps open a screen and resume only
 * when their observer flow reports a submission. Network calls run on the IO dispatcher, and
 * dependencies are injected lazily from Koin.
 */
package com.solvedex.provisioning.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.exception.SolveDexException
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.provisioning.di.ProvisioningModule
import com.solvedex.provisioning.domain.interactor.CheckPhaseInteractor
import com.solvedex.provisioning.domain.interactor.GatewayInteractor
import com.solvedex.provisioning.domain.interactor.GetDeviceIdpLoginDataInteractor
import com.solvedex.provisioning.domain.interactor.MetadataInteractor
import com.solvedex.provisioning.domain.model.CoreMetadata
import com.solvedex.provisioning.domain.observer.AgetestObserver
import com.solvedex.provisioning.domain.observer.TermsObserver
import com.solvedex.provisioning.presentation.view.AgetestActivity
import com.solvedex.provisioning.presentation.view.TermsActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.inject

object ProvisioningManager : SolveDexKoinComponent {
    /**
     * Each of these is resolved on first access, so it depends on the module that init below adds.
     */
    private val checkPhaseInteractor by inject<CheckPhaseInteractor>()
    private val metadataInteractor by inject<MetadataInteractor>()
    private val agetestObserver by inject<AgetestObserver>()
    private val termsObserver by inject<TermsObserver>()
    private val breadcrumb by inject<Breadcrumb>()
    private val authGateMetadataManager by inject<AuthGateMetadataManager>()

    /**
     * Runs on first access to the object. When no Koin app has been set, the safe call skips this
     * and no provisioning module is added.
     */
    init {
        SolveDexKoinContext.koinApp?.modules(ProvisioningModule.module)
    }

    @JvmStatic
    fun load(activity: Activity, delegate: ProvisioningDelegate) {
        DispatcherScope.mainCoroutineScope.launch {
            askPostNotificationsPermission(activity)
            val gatewayResponseCode = gateway()
            val metadataResult = metadata()
            ageTest(activity)

            // The gateway result is checked only after metadata and the age test have finished, so
            // a failed gateway still shows the age test before onFailed is called.
            if (gatewayResponseCode != SolveDexResponseCode.Success) {
                delegate.onFailed(gatewayResponseCode.code)
                return@launch
            }

            terms(activity)

            // Maintenance is checked before force update, so when both apply the delegate only
            // hears about maintenance.
            checkMaintenance()?.let {
                delegate.onMaintenance(it.toJsonString())
                return@launch
            }

            checkForceUpdate()?.let {
                delegate.onForceUpdate(it.toJsonString())
                return@launch
            }

            // A null metadata value or a flag that is not true skips the fetch.
            if(metadataResult.get()?.deviceIdpLoginEnabled == true) {
                fetchDeviceIdp()
            }

            try {
                // Throws SolveDexException for a failed metadata result. That becomes onFailed with
                // its response code.
                val metadata = metadataResult.getOrThrow()
                delegate.onSucceeded(metadata.toJsonString())
            } catch (e: SolveDexException) {
                delegate.onFailed(e.responseCode.code)
                Log.d(TAG, "SolveDexException ${e.message!!}")
            }

            Log.d(TAG, "provisioning finish")
        }
    }

    /**
     * Suspends until the permission question is settled. It resumes with true straight away when
     * no request is needed, and otherwise with the answer that requestPostNotificationsPermission
     * passes back.
     */
    private suspend fun askPostNotificationsPermission(activity: Activity): Boolean = suspendCoroutine { continuation ->
        if(checkPhaseInteractor.mustRequestPostNotification()) {
            DispatcherScope.mainCoroutineScope.launch {
                requestPostNotificationsPermission(activity, continuation)
            }
        } else {
            continuation.resume(true)
        }
    }

    /**
     * Every failure from fetchEndpoint is reported as Unknown, so the delegate's onFailed always
     * gets Unknown's code for a gateway problem.
     */
    private suspend fun gateway(): SolveDexResponseCode {
        val gatewayInteractor by inject<GatewayInteractor>()
        return withContext(DispatcherScope.ioDispatcher) {
            when (gatewayInteractor.fetchEndpoint()) {
                is SolveDexResult.Success -> SolveDexResponseCode.Success
                is SolveDexResult.Failure -> SolveDexResponseCode.Unknown
            }
        }
    }

    private suspend fun metadata(): SolveDexResult<CoreMetadata> = withContext(DispatcherScope.ioDispatcher) {
        metadataInteractor.getMetadata()
    }

    /**
     * The continuation is resumed either at once, when no test is needed, or from startAgetest
     * once an age has been submitted, so this step never ends with false.
     */
    private suspend fun ageTest(activity: Activity): Boolean = suspendCoroutine { continuation ->
        if(checkPhaseInteractor.mustTestAge() == false){
            continuation.resume(true)
        } else {
            // The observer is collected on the default scope while the age test screen runs on the
            // main thread.
            breadcrumb.solvedexTrack("", "entranceAgetest")
            val intent = Intent(activity, AgetestActivity::class.java)
            // Wait for the age test result in the background while the activity is shown
            DispatcherScope.defaultCoroutineScope.launch {
                startAgetest(continuation, activity, intent)
            }
            activity.startActivity(intent)
        }
    }

    private suspend fun terms(activity: Activity): Boolean = suspendCoroutine { continuation ->
        if(checkPhaseInteractor.mustCheckTerms() == false) {
            continuation.resume(true)
        } else {
            breadcrumb.solvedexTrack("", "attemptInitialTerms")
            // The orientation is read once. Landscape starts the terms screen with NO_HISTORY and
            // any other orientation uses NO_ANIMATION. The same lambda is reused whenever the
            // screen is reopened, so it keeps those flags.
            val orientation = activity.resources.configuration.orientation

            val startTermsActivity = {
                activity.startActivity(
                    Intent(activity, TermsActivity::class.java).apply {
                        when (orientation) {
                            Configuration.ORIENTATION_LANDSCAPE -> {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            }

                            else -> {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            }
                        }
                    })
            }
            // termsRequest calls the same starter again after each failed submission.
            DispatcherScope.defaultCoroutineScope.launch {
                termsRequest(continuation, startTermsActivity)
            }
            startTermsActivity()
        }
    }

    /**
     * Builds the info from Maintenance's current fields while maintenance is in progress, and
     * returns null otherwise so load moves on.
     */
    private fun checkMaintenance(): AppMaintenanceInfo? {
        return if(Maintenance.onGoing) {
            AppMaintenanceInfo(
                type = AppMaintenanceInfo.AppMaintenanceType.APP_MAINTENANCE,
                url = Maintenance.url,
                message = Maintenance.message,
                endTime = Maintenance.endTime,
                extra = Maintenance.extra,
            )
        } else {
            null
        }
    }

    /**
     * A force update carries only the update url. Message and extra are empty and endTime is 0.
     */
    private fun checkForceUpdate(): AppMaintenanceInfo? {
        return if(Update.forceUpdate()) {
            AppMaintenanceInfo(
                type = AppMaintenanceInfo.AppMaintenanceType.FORCE_UPDATE,
                url = Update.url,
                message = "",
                endTime = 0L,
                extra = "",
            )
        } else {
            null
        }
    }

    private suspend fun fetchDeviceIdp(): SolveDexResult<List<DeviceIdpLoginData>> {
        val getDeviceIdpLoginDataInteractor by inject<GetDeviceIdpLoginDataInteractor>()
        return withContext(DispatcherScope.ioDispatcher) {
            getDeviceIdpLoginDataInteractor.fetch()
        }
    }

    /**
     * Resumes the continuation exactly once. On a plain Activity it resumes with false right after
     * asking, because no result can be received there. On a ComponentActivity it resumes with the
     * user's answer.
     */
    private fun requestPostNotificationsPermission(activity: Activity, continuation: Continuation<Boolean>) {
        val registry = (activity as? ComponentActivity)?.activityResultRegistry
        if (registry == null) {
            // A plain activity gets no answer here: ask and go on.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
            continuation.resume(false)
            return
        }
        // This is a nullable var so the callback can refer to its own launcher. Unregistering
        // frees the fixed key so a later call can register it again.
        var launcher: ActivityResultLauncher<String>? = null
        launcher = registry.register("solvedex_post_notifications", ActivityResultContracts.RequestPermission()) { granted ->
            launcher?.unregister()
            continuation.resume(granted)
        }
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Waits until an age is submitted; on a failure the age test screen is opened again. */
    private suspend fun startAgetest(continuation: Continuation<Boolean>, activity: Activity, intent: Intent) {
        // first ends at the first true emission. Each false emission reopens the age test screen
        // on the main thread and keeps waiting, so the continuation is resumed with true only
        // once.
        agetestObserver.flow.first { submitted ->
            if (!submitted) withContext(Dispatchers.Main) { activity.startActivity(intent) }
            submitted
        }
        continuation.resume(true)
    }

    /** Waits until the terms are submitted; on a failure the terms screen is opened again. */
    private suspend fun termsRequest(continuation: Continuation<Boolean>, startTermsActivity: () -> Unit) {
        // Works the same way as startAgetest: each false emission restarts the terms screen with
        // its original flags, and the first true emission resumes load.
        termsObserver.flow.first { submitted ->
            if (!submitted) withContext(Dispatchers.Main) { startTermsActivity() }
            submitted
        }
        continuation.resume(true)
    }

    /**
     * Tag for the debug logs in load.
     */
    private const val TAG = "Provisioning"
}
