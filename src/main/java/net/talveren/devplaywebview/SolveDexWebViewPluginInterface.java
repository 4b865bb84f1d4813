/*
 * Bridges WebView JavaScript to native code by forwarding each string passed to call, unchanged,
 * to the delegate given at construction.
 */
package net.talveren.devplaywebview;

import android.webkit.JavascriptInterface;

class SolveDexWebViewPluginInterface {

    private SolveDexWebViewPlugin mPlugin;
    /**
     * Must be non-null, since call dereferences it without a check.
     */
    private ISolveDexWebViewDelegate mDelegate;

    public SolveDexWebViewPluginInterface (SolveDexWebViewPlugin plugin, ISolveDexWebViewDelegate delegate) {
        mPlugin = plugin;
        mDelegate = delegate;
    }

    /**
     * Passes a message sent from JavaScript on to the delegate.
     */
    @JavascriptInterface
    public void call(String args) {
        mDelegate.callFromJS(args);
    }
}
