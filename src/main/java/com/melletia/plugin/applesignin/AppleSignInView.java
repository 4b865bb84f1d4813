/*
 * Full-screen overlay that shows a sign-in web page and reports the outcome to an
 * IAppleSignInListener. The constructor stores the listener and the URL, then initLayout inflates
 * the layout, configures the WebView and loads the URL. The page reports a token by calling
 * callback on the JavaScript object named Apple, which hands the token to the listener and clears
 * the overlay through AppleSignIn.CleanupLayout. The close button and the Back or Escape key
 * instead call onCancel and clear the overlay, so a token and a cancel both end in the same
 * cleanup.
 */
package com.melletia.plugin.applesignin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melletia.plugin.R;

import net.talveren.devplaywebview.SolveDexWebViewPlugin;

public class AppleSignInView extends RelativeLayout
{
    private WebView webview = null;
    private SolveDexWebViewPlugin webviewPlugin = null;

    private IAppleSignInListener listener;
    private String url = null;

    public AppleSignInView(Context context, IAppleSignInListener listener, String url)
    {
        super(context);
        this.listener = listener;
        this.url = url;

        initLayout(context);
    }

    /**
     * Bridge object exposed to page scripts; only methods marked JavascriptInterface can be called
     * from the page.
     */
    class AppleWebViewInterface
    {
        private Context ctx;

        public AppleWebViewInterface(Context ctx)
        {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void callback(String token)
        {
            // JavascriptInterface methods run on a WebView background thread rather than the UI
            // thread, so the listener and the cleanup are both called from there. The listener
            // gets the token before the overlay is removed.
            AppleSignInView.this.listener.onResponseToken(token);
            AppleSignIn.CleanupLayout();
        }
    }

    private void initLayout(final Context context)
    {
        // Semi-transparent black backdrop. Being clickable and focusable in touch mode lets the
        // overlay take touches and key events instead of the views beneath it.
        setBackgroundColor(0xAA000000);

        setClickable(true);
        setFocusableInTouchMode(true);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.solvedex_applesignin_webview_view, this);

        webview = this.findViewById(R.id.applesignin_webview);

        // Remote WebView debugging is switched on only for debuggable builds, and only on API 19
        // and up, where the method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Autofill is turned off for the WebView on API 26 and up, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            webview.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);

        // Registered before loadUrl so the Apple object already exists when the page's scripts
        // run.
        webview.addJavascriptInterface(new AppleWebViewInterface(context), "Apple");
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // 불필요한 메시지로 WebView가 보여지지 않도록 처리 합니다.
                view.loadUrl("about:blank");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.i("", "onPageStarted " + url);
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {

            }
        });

        webview.setWebChromeClient(new WebChromeClient()
        {
        });

        WebSettings settings = webview.getSettings();
        // JavaScript must be on for the page to reach the Apple bridge. New windows are refused,
        // zoom is off, and the page is always fetched fresh rather than from the cache.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        webview.loadUrl(this.url);

        setFocusableInTouchMode(true);
        // Focus is requested after loading so the overlay's key listener receives Back and Escape.
        requestFocus();

        Button close = findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close button reports the cancel first and then removes the overlay.
                AppleSignInView.this.listener.onCancel();
                AppleSignIn.CleanupLayout();
            }
        });

        // Back and Escape dismiss the overlay and cancel once, on key up; key down is consumed
        // too.
        OnKeyListener onkey = new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE))
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // Here the overlay is removed before the listener hears of the cancel, the
                        // reverse of the close button's order.
                        AppleSignIn.CleanupLayout();
                        AppleSignInView.this.listener.onCancel();
                    }

                    return true;
                }

                return false;
            }
        };

        setOnKeyListener(onkey);
        // Set on both the container and the WebView, since whichever of them holds focus receives
        // the key.
        webview.setOnKeyListener(onkey);
    }

    private void close()
    {
        if (null != webviewPlugin)
        {
            webviewPlugin.Close();
        }
    }

    public interface IAppleSignInListener
    {
        public void onResponseToken(String tokenData);
        public void onCancel();
    }
}
