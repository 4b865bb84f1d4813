/*
 * Runs provisioning's repositories and interactors against a local ServerStandIn server. The order
 * is gateway endpoint, then metadata with terms and login providers, then device-IdP accounts,
 * followed by how failures map to SolveDexResponseCode. setUp starts the server before the SDK
 * pointed at it, and tearDown stops both. Metadata and device calls need the gateway to have
 * answered first, because they use the reception address it returns.
 */
package com.solvedex.provisioning

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.CultureManager
import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.SolveDexSDK
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.domain.observer.DeviceIdpListObserver
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.provisioning.data.repository.DeviceIdpRepository
import com.solvedex.provisioning.data.repository.GatewayRepository
import com.solvedex.provisioning.data.repository.MetadataRepository
import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.di.ProvisioningModule
import com.solvedex.provisioning.domain.interactor.CheckPhaseInteractor
import com.solvedex.provisioning.domain.interactor.GatewayInteractor
import com.solvedex.provisioning.domain.interactor.GetDeviceIdpLoginDataInteractor
import com.solvedex.provisioning.domain.interactor.MetadataInteractor
import com.solvedex.provisioning.domain.interactor.TermsInteractor
import com.solvedex.provisioning.domain.model.TermsDialogType
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.manager.Maintenance
import com.solvedex.provisioning.manager.Update
import com.solvedex.stub.server.ServerStandIn
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Provisioning against the server stand-in, wired by SolveDexSDK and ProvisioningModule. */
@RunWith(RobolectricTestRunner::class)
class ProvisioningServerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: ServerStandIn
    /**
     * A getter, so it always reaches the Koin app created by the latest start().
     */
    private val koin get() = SolveDexKoinContext.koinApp!!.koin

    @Before fun setUp() {
        // The server must run first, because start() writes server.url into the manifest
        // meta-data.
        server = ServerStandIn.start()
        start()
    }

    @After fun tearDown() {
        server.stop()
        SolveDexKoinContext.koinApp?.close()
    }

    /**
     * Points the manifest's gateway setting at the stand-in and starts the SDK with provisioning.
     * The previous Koin is closed first: its singles live in the shared module objects.
     */
    private fun start() {
        SolveDexKoinContext.koinApp?.close()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString("com.melletia.plugin.GatewayUrl", server.url)
        SolveDexSDK.initialize(context)
        // Adds ProvisioningModule's definitions to the Koin app that initialize just created.
        SolveDexKoinContext.koinApp!!.modules(ProvisioningModule.module)
    }

    @Test fun gatewayThenMetadataThenDeviceIdp() = runBlocking {
        CultureManager.setCurrentCountry("KR")
        // The gateway hands back the same server's URL as the reception address used by later
        // calls.
        assertEquals(server.url, koin.get<GatewayInteractor>().fetchEndpoint().getOrThrow().reception_address)
        // Saved before getMetadata, so term 1 is already answered when metadata decides which
        // terms to show.
        koin.get<TermsRepository>().saveInitialTermsResultData(listOf(TermsResult(1, true)))

        val metadata = koin.get<MetadataInteractor>().getMetadata().getOrThrow()
        assertTrue(metadata.deviceIdpLoginEnabled)
        // The metadata's allowed IdP list is copied into AuthGateMetadataManager in the server's
        // order.
        assertEquals(listOf("GooglePlay", "Google", "Apple", "Facebook", "SolveDex", "Guest"), koin.get<AuthGateMetadataManager>().allowedIdpList)
        // Korean terms, without the one this device already agreed to
        assertTrue(koin.get<CheckPhaseInteractor>().mustCheckTerms())
        assertEquals(TermsDialogType.Custom, koin.get<TermsInteractor>().checkTermDialogType())
        assertEquals(listOf(2, 3), koin.get<TermsInteractor>().termsData.map { it.id })
        // With the default server data, neither maintenance nor a forced update is in effect.
        assertFalse(Maintenance.onGoing || Update.forceUpdate())

        // no device secret yet: no accounts
        assertEquals(emptyList<DeviceIdpLoginData>(), koin.get<GetDeviceIdpLoginDataInteractor>().fetch().getOrThrow())
        // within its ttl the metadata comes from the cache
        server.stop()
        // Equals the first result even though the server is down.
        assertEquals(metadata, koin.get<MetadataInteractor>().getMetadata().getOrThrow())
    }

    @Test fun deviceAccountsFetchedUpdatedDeletedAndPublished() = runBlocking {
        // Stored on the current instance, then read back by the fresh SDK that start() builds.
        koin.get<AuthGateMetadataManager>().updateDeviceSecret("device-secret-1")
        start() // a stored device secret is read at the next start
        // Fetched before any device call, to set the reception address.
        koin.get<GatewayInteractor>().fetchEndpoint().getOrThrow()
        val manager = koin.get<AuthGateMetadataManager>()
        // Idling the main looper lets posted publishing run; single() then requires exactly one
        // replayed list, the latest one.
        val published = {
            shadowOf(getMainLooper()).idle()
            koin.get<DeviceIdpListObserver>().flow.replayCache.single()
        }

        koin.get<GetDeviceIdpLoginDataInteractor>().fetch().getOrThrow()
        assertEquals(DeviceIdpLoginData(1001, "google", "first@example.com", 1767225600, true), published()!!.first())
        // The manager holds both accounts, while the published list shows the first with all its
        // fields.
        assertEquals(listOf(1001L, 1002L), manager.deviceIdpLoginData!!.map { it.memberId })
        // Deleting an account republishes the list without it.
        manager.deleteDeviceIdpLoginData(1001)
        assertEquals(listOf(1002L), published()!!.map { it.memberId })
        manager.updateDeviceIdpLoginData(emptyList())
        // An empty update publishes an empty list, not null.
        assertEquals(emptyList<DeviceIdpLoginData>(), published())
    }

    @Test fun repositoriesMapFailures() = runBlocking {
        val metadata = koin.get<MetadataRepository>()
        // no reception address before the gateway has answered
        assertEquals(SolveDexResult.Failure(SolveDexResponseCode.Unknown), metadata.getMetadata("device"))
        koin.get<GatewayInteractor>().fetchEndpoint().getOrThrow()
        // Each call is cast to Failure, so a success fails the test with ClassCastException
        // instead of passing silently.
        val codes: suspend () -> List<SolveDexResponseCode> = {
            listOf(
                koin.get<GatewayRepository>().fetchServerEndpoint("device"),
                metadata.getMetadata("device"),
                koin.get<DeviceIdpRepository>().fetchDeviceIdpLoginData("mid", "device-secret-1"),
            ).map { (it as SolveDexResult.Failure).code }
        }
        // the server's own code is passed on
        val otherKey = File.createTempFile("server-data", ".json").apply { deleteOnExit() }
        // The copy expects a different API key, so the server rejects the SDK's key.
        otherKey.writeText(File(ServerStandIn.DATA_FILE).readText().replace("YOUR_API_KEY", "OTHER_KEY"))
        val port = URI(server.url).port
        server.stop()
        // Restarted on the same port, so the reception address the gateway gave earlier still
        // reaches it.
        server = ServerStandIn.start(otherKey.path, port)
        // The server's InvalidApiKey code reaches the caller from all three repositories.
        assertEquals(List(3) { SolveDexResponseCode.InvalidApiKey }, codes())
        // no answer at all
        server.stop()
        // With nothing listening, all three calls report HttpError.
        assertEquals(List(3) { SolveDexResponseCode.HttpError }, codes())
    }
}
