package net.talveren.devplaywebview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melletia.plugin.login.SolvedexLoginView;

/**
 * The game's web view over the Unity activity: Open shows the game's page in SolvedexLoginView, and
 * the page's Unity.call(args) reaches the game's delegate.
 */
public class SolveDexWebViewPlugin {

    /**
     * Static and set only by InitContext, which must run before Open or Close.
     */
    private static Activity sActivity;

    private WebView mWebView;
    private SolvedexLoginView mView;

    /**
     * Keeps the host activity, which the web view opens over.
     */
    public static void InitContext(Activity activity) {
        sActivity = activity;
    }

    public void Open(final String url, final ISolveDexWebViewDelegate delegate) {
        // A WebView must be created and used on the UI thread.
        sActivity.runOnUiThread(() -> {
            mWebView = new WebView(sActivity);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Links open in this WebView, so back can return through them.
            mWebView.setWebViewClient(new WebViewClient());
            // "Unity" is the object name the page calls, as in Unity.call(args).
            mWebView.addJavascriptInterface(new SolveDexWebViewPluginInterface(this, delegate), "Unity");
            mWebView.loadUrl(url);
            mView = new SolvedexLoginView(sActivity, mWebView, this);
            // Added above the activity's own views and filling the screen.
            sActivity.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    /**
     * Removes the overlay and its WebView.
     */
    public void Close() {
        sActivity.runOnUiThread(() -> {
            // Close without an open overlay, or a second Close, does nothing.
            if (mView != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
                // Destroyed only after its overlay has left the view hierarchy.
                mWebView.destroy();
                mView = null;
                mWebView = null;
            }
        });
    }
}
