package net.talveren.devplaywebview

import android.os.Looper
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

@RunWith(RobolectricTestRunner::class)
class SolveDexWebViewPluginTest {
    @Test fun overlayShowsThePluginsPagePassesItsCallsAndBackWithoutHistoryCloses() {
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        SolveDexWebViewPlugin().Open("https://game.example/login") { calls += it }
        shadowOf(Looper.getMainLooper()).idle()

        val page = game.requireViewById<FrameLayout>(R.id.solvedex_webview_view).getChildAt(0) as WebView
        assertEquals("https://game.example/login", shadowOf(page).lastLoadedUrl)
        // the page calls Unity.call(args)
        (shadowOf(page).getJavascriptInterface("Unity") as SolveDexWebViewPluginInterface).call("""{"login":"ok"}""")
        assertEquals(listOf("""{"login":"ok"}"""), calls)

        game.requireViewById<ImageButton>(R.id.button_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(game.findViewById<FrameLayout>(R.id.solvedex_webview_view))
    }
}
