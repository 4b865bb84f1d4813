/*
 * Opens the web-view plugin's overlay over the game activity and checks the page it loads, the
 * JavaScript bridge back to the caller and closing. Open's view work is posted, so the main looper
 * is idled before each lookup. The second test fakes a software keyboard by laying the root view
 * out taller than the visible frame, then checks how far the overlay moves.
 */
package net.talveren.devplaywebview

import android.graphics.Rect
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import com.melletia.plugin.OvenUnityPlayerActivity
import com.melletia.plugin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SolveDexWebViewPluginTest {
    @Test fun overlayShowsThePluginsPagePassesItsCallsAndBackWithoutHistoryCloses() {
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        // Each string the page sends through the bridge reaches this callback.
        SolveDexWebViewPlugin().Open("https://game.example/login") { calls += it }
        shadowOf(Looper.getMainLooper()).idle()

        // The WebView is the first child of the overlay's container.
        val page = game.requireViewById<FrameLayout>(R.id.solvedex_webview_view).getChildAt(0) as WebView
        assertEquals("https://game.example/login", shadowOf(page).lastLoadedUrl)
        // the page calls Unity.call(args)
        (shadowOf(page).getJavascriptInterface("Unity") as SolveDexWebViewPluginInterface).call("""{"login":"ok"}""")
        assertEquals(listOf("""{"login":"ok"}"""), calls)

        // The page has no history, so back closes the overlay and removes its container from the
        // activity.
        game.requireViewById<ImageButton>(R.id.button_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(game.findViewById<FrameLayout>(R.id.solvedex_webview_view))
    }

    /**
     * xxhdpi gives a density of 3, which turns the dp offset into pixels below.
     */
    @Config(qualifiers = "xxhdpi")
    @Test fun keyboardMovesTheOverlayByItsOffsetInPixels() {
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup().get()
        SolveDexWebViewPlugin().Open("https://game.example/login") { }
        shadowOf(Looper.getMainLooper()).idle()
        // The overlay is the last view added to the content frame.
        val overlay = game.requireViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

        // a 900 px keyboard (300 dp at density 3) below the visible frame: 329 - 300 = 29 dp up
        val visible = Rect().also { overlay.getWindowVisibleDisplayFrame(it) }
        // Dispatching a global layout runs the plugin's layout listener, which reads the new
        // visible frame.
        overlay.rootView.run { layout(0, 0, width, visible.bottom + 900); viewTreeObserver.dispatchOnGlobalLayout() }
        // Pixels: 29 dp times 3 is 87, negative because the overlay moves up.
        assertEquals(-87f, overlay.y)
    }
}
