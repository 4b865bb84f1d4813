/*
 * Overlay that hosts a WebView supplied by SolveDexWebViewPlugin and adds close and back buttons,
 * hardware key handling and keyboard-aware positioning. initLayout places the given WebView inside
 * the inflated frame; this view never loads a URL itself. Back navigation walks the WebView
 * history and falls back to closing through the plugin when there is none. A global layout
 * listener watches the visible window frame to detect the soft keyboard and shifts the whole
 * overlay up while it is shown, and onDetachedFromWindow unregisters that listener.
 */
package com.melletia.plugin.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.melletia.plugin.R;

import net.talveren.devplaywebview.SolveDexWebViewPlugin;

public class SolvedexLoginView extends RelativeLayout
{
    private WebView _webview = null;
    private SolveDexWebViewPlugin _webviewPlugin = null;
    private ViewTreeObserver.OnGlobalLayoutListener _keyboardListener = null;

    /**
     * Multiplies by the display density and rounds; for example, 29 dp at density 3 gives 87 px.
     */
    public static int ConvertDPtoPX(Context context, int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Divides by the density in floating point and rounds; for example, 900 px at density 3 gives
     * 300 dp.
     */
    public static int ConvertPXtoDP(Context context, int px)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    public SolvedexLoginView(Context context, WebView webview, SolveDexWebViewPlugin webviewPlugin)
    {
        super(context);

        initLayout(context, webview, webviewPlugin);
    }

    private void initLayout(final Context context, WebView wv, SolveDexWebViewPlugin webviewPlugin)
    {
        _webviewPlugin = webviewPlugin;
        _webview = wv;
        // Text zoom is pinned at 100 percent so page text size does not follow the WebView's text
        // scaling setting.
        wv.getSettings().setTextZoom(100);
        setBackgroundColor(0xAA000000);

        setClickable(true);
        setFocusableInTouchMode(true);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.solvedex_login_webview_view, this);

        final FrameLayout layout = this.findViewById(R.id.solvedex_webview_view);
        wv.setBackgroundColor(Color.TRANSPARENT);
        // The WebView fills the frame. Android throws if a view that already has a parent is
        // added, so the WebView passed in must not be attached elsewhere.
        layout.addView(wv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        ImageButton btnClose = this.findViewById(R.id.button_close);
        ImageButton btnBack  = this.findViewById(R.id.button_back);

        btnClose.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });

        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without history the back button closes the overlay, matching the Back and Escape
                // keys below.
                if (!_webview.canGoBack())
                {
                    // 히스토리가 없는경우 로그인 스플래시를 닫자.
                    close();
                }
                else
                {
                    // 히스토리가 있는경우 페이지를 back!
                    back();
                }
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Whenever the overlay itself gains focus, the soft keyboard is hidden.
                if (hasFocus)
                {
                    hideKeyboard();
                }
            }
        });

        OnKeyListener onkey = new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // On key up this goes back in history if it can, otherwise it closes. The key down
                // is consumed as well, so neither event reaches other handlers.
                if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE))
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        if (_webview.canGoBack())
                            back();
                        else
                            close();
                    }

                    return true;
                }

                return false;
            }
        };

        setOnKeyListener(onkey);
        _webview.setOnKeyListener(onkey);

        // Keyboard Listener, removed when the overlay is closed
        layout.getViewTreeObserver().addOnGlobalLayoutListener(_keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                layout.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout.getRootView().getHeight();

                // keypadHeight is how much of the root view lies below the visible frame. For
                // example, a 2400 px root with the frame ending at 1500 gives 900 px, above the 15
                // percent threshold of 360 px, so the keyboard counts as shown; smaller gaps stay
                // under the threshold.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15)
                {
                    // isKeyboardShowing makes the shift happen once each time the keyboard
                    // appears, not on every layout pass while it stays open.
                    if (!isKeyboardShowing)
                    {
                        isKeyboardShowing = true;

                        // The offset is in dp and setY takes pixels. Example: a 900 px keyboard at
                        // density 3 gives 300 dp, so offsetY_keyboard is 329 - 300 = 29 dp and the
                        // view moves to y = -87 px.
                        float keypadHeightDp = SolvedexLoginView.ConvertPXtoDP(context, keypadHeight);
                        float offsetY = 329.0f;
                        float offsetY_keyboard = offsetY - keypadHeightDp;
                        SolvedexLoginView.this.setY(-SolvedexLoginView.ConvertDPtoPX(context, (int) offsetY_keyboard));

                        onKeyboardVisibilityChanged(true);
                    }
                }
                else
                {
                    if (isKeyboardShowing)
                    {
                        // Clearing the translation puts the overlay back at its laid-out position.
                        SolvedexLoginView.this.setTranslationY(0.0f);

                        isKeyboardShowing = false;
                        onKeyboardVisibilityChanged(false);
                    }
                }
            }
        });

        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unregistering on detach stops the listener from running for an overlay that is no longer
        // in the window.
        getViewTreeObserver().removeOnGlobalLayoutListener(_keyboardListener);
        super.onDetachedFromWindow();
    }

    private void back()
    {
        // Does nothing when there is no WebView or no history to go back to.
        if (null != _webview && _webview.canGoBack())
        {
            _webview.goBack();
        }
    }

    private void close()
    {
        // Closing is left to the plugin; with no plugin, nothing happens.
        if (null != _webviewPlugin)
        {
            _webviewPlugin.Close();
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    boolean isKeyboardShowing = false;
    void onKeyboardVisibilityChanged(boolean isVisible)
    {
    }
}
