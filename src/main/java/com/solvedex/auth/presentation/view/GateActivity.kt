/*
 * Hosts the gate screen and closes itself once a gate choice is published. start loads AuthModule
 * into the SDK's own Koin application, launches this activity and returns the GateStateObserver
 * that the caller collects. In onCreate the activity opens the view model on a fresh start,
 * finishes on the first value of GateStateObserver's flow and forwards back presses through
 * GateBackKeyObserver, which GateViewModel collects. GateScreen draws either the previous accounts
 * list or the main gate, switching on the view model's isDeviceIdpShown flow.
 */
package com.solvedex.auth.presentation.view

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.lifecycleScope
import com.solvedex.auth.di.AuthModule
import com.solvedex.auth.domain.observer.GateStateObserver
import com.solvedex.auth.presentation.observer.GateBackKeyObserver
import com.solvedex.auth.presentation.viewmodel.GateViewModel
import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.core.di.SolveDexKoinContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.KoinApplication
import org.koin.core.component.get
import org.koin.core.component.inject

/** Shows the gate (GateView, or DeviceIdpView for the previous accounts) and closes on the user's choice. */
class GateActivity : ComponentActivity(), SolveDexKoinComponent {
    private val viewModel by inject<GateViewModel>()
    private val gateStateObserver by inject<GateStateObserver>()
    private val gateBackKeyObserver by inject<GateBackKeyObserver>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh creation calls open; a recreated activity, such as after rotation, skips
        // it, since open would reset the lists and hide the previous accounts list.
        if (savedInstanceState == null) viewModel.open()
        // first suspends until one value arrives, so whatever value comes first closes the
        // activity; the wait is cancelled with the lifecycle if the activity is destroyed before
        // then.
        lifecycleScope.launch { gateStateObserver.flow.first(); finish() }
        // The callback takes over the back key, so the activity does not close on it directly; the
        // flow has no replay or buffer, so with no collector the emitted Unit is dropped.
        onBackPressedDispatcher.addCallback(this) { lifecycleScope.launch { gateBackKeyObserver.flow.emit(Unit) } }
        setContent { GateScreen(viewModel) }
    }

    companion object : SolveDexKoinComponent {
        /**
         * Identity of the Koin application that AuthModule was last loaded into.
         */
        private var loadedInto: KoinApplication? = null

        /**
         * The gate's start, after provisioning: loads AuthModule into the SDK's Koin (once per Koin
         * application) and opens the gate over [activity]. The returned observer's flow carries
         * the user's choice; collect it before the user can choose.
         */
        @JvmStatic
        fun start(activity: Activity): GateStateObserver {
            // A koinApp replaced since the last start gets the module again; with no koinApp
            // nothing loads, and get below throws through SolveDexKoinComponent.
            SolveDexKoinContext.koinApp?.takeIf { it !== loadedInto }?.let { loadedInto = it.modules(AuthModule.module) }
            activity.startActivity(Intent(activity, GateActivity::class.java))
            return get()
        }
    }
}

@Composable
private fun GateScreen(viewModel: GateViewModel) {
    // Any orientation other than landscape, undefined included, counts as portrait.
    val isPortrait = LocalConfiguration.current.orientation != Configuration.ORIENTATION_LANDSCAPE
    val platforms by viewModel.allowedLoginPlatforms.collectAsState()
    val accounts by viewModel.deviceIdpAccounts.collectAsState()
    val isDeviceIdpShown by viewModel.isDeviceIdpShown.collectAsState()
    Box(
        modifier = Modifier.fillMaxSize().background(colorResource(id = com.melletia.solvedex.design.R.color.backgroundOverlayDark)),
        contentAlignment = Alignment.Center
    ) {
        if (isDeviceIdpShown) {
            DeviceIdpView(
                isPortrait = isPortrait,
                deviceBaseAccounts = accounts,
                newAccountLoginClicked = { viewModel.showDeviceIdp(false) },
                deviceIdpLoginClicked = viewModel::loginWithDeviceIdp,
                deleteButtonClicked = viewModel::delete
            )
        } else {
            GateView(
                isPortrait = isPortrait,
                allowedLoginPlatform = platforms.toTypedArray(),
                havePreviousAccounts = accounts.isNotEmpty(),
                deviceIdpLoginClicked = { viewModel.showDeviceIdp(true) },
                loginButtonClicked = viewModel::login
            )
        }
    }
}
