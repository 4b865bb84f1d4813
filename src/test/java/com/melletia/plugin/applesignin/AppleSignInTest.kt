/*
 * Opens AppleSignIn's overlay in the host activity three times and closes it three ways: a token
 * from the page's Apple interface, the close button and a back key press. Each way must remove the
 * web view. Unity's log must then hold one success followed by two cancels, in that order.
 */
package com.melletia.plugin.applesignin

import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Button
import com.melletia.plugin.OvenUnityPlayerActivity
import com.melletia.plugin.R
import com.melletia.plugin.unityMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppleSignInTest {
    private val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup().get()

    /**
     * Opens the sign-in page and runs the main looper so the overlay gets attached;
     * requireViewById throws if the web view was not added.
     */
    private fun open(): WebView {
        AppleSignIn.SignIn("https://appleid.example/auth")
        shadowOf(Looper.getMainLooper()).idle()
        return game.requireViewById(R.id.applesignin_webview)
    }

    /**
     * Runs pending main-thread work first and then looks up the web view, so a null result means
     * the overlay was removed.
     */
    private fun closed() = shadowOf(Looper.getMainLooper()).idle().let { game.findViewById<WebView>(R.id.applesignin_webview) }

    @Test fun thePagesTokenReachesUnityAndCloseOrBackCancelOnce() {
        val page = open()
        assertEquals("https://appleid.example/auth", shadowOf(page).lastLoadedUrl)
        // the page calls Apple.callback(token)
        (shadowOf(page).getJavascriptInterface("Apple") as AppleSignInView.AppleWebViewInterface).callback("apple-token")
        assertNull(closed())

        open()
        game.requireViewById<Button>(R.id.button_close).performClick()
        assertNull(closed())

        open()
        game.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        game.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertNull(closed())
        assertEquals(listOf("OvenSDK.OnAppleSignInSucceeded: apple-token", "OvenSDK.OnAppleSignInCancelled: ",
            "OvenSDK.OnAppleSignInCancelled: "), unityMessages(3))
    }
}
