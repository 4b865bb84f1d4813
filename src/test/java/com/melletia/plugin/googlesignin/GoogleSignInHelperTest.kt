/*
 * Checks that GoogleSignInHelper.SignIn starts the sign-in hub activity under a request code the
 * helper recognizes. A cancelled result with an empty intent, which carries no account, must reach
 * Unity as OnGoogleSignInCancelled with code 8.
 */
package com.melletia.plugin.googlesignin

import android.app.Activity
import android.content.Intent
import com.melletia.plugin.OvenUnityPlayerActivity
import com.melletia.plugin.unityMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleSignInHelperTest {
    @Test fun signInStartsItsIntentAndAResultWithoutAnAccountReachesUnityAsACancelWithItsCode() {
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup().get()
        GoogleSignInHelper.Init("game-web-client-id")
        GoogleSignInHelper.SignIn()
        val started = shadowOf(game).nextStartedActivityForResult
        assertTrue(GoogleSignInHelper.isMyRequestCode(started.requestCode))
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.component?.className)

        // The result comes back through the host activity with the same intent, so it reaches the
        // helper under its own request code.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals(listOf("OvenSDK.OnGoogleSignInCancelled: 8"), unityMessages(1))
    }
}
