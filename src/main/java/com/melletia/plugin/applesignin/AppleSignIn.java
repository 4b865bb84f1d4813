package com.melletia.plugin.applesignin;

import android.app.Activity;
import android.view.ViewGroup;

import com.melletia.plugin.OvenUnityBridge;

/**
 * Apple sign-in over the Unity activity: SignIn opens the page in AppleSignInView, and Unity hears
 * OnAppleSignInSucceeded with the token, or OnAppleSignInCancelled.
 */
public class AppleSignIn
{
    private static Activity _activity;
    private static AppleSignInView _view;

    public static void onCreate(Activity unityActivity)
    {
        // Must run before SignIn or CleanupLayout, which both use _activity.
        _activity = unityActivity;
    }

    public static void SignIn(final String url)
    {
        _activity.runOnUiThread(() ->
        {
            // _view holds only the latest overlay, and that is the one CleanupLayout removes.
            _view = new AppleSignInView(_activity, new AppleSignInView.IAppleSignInListener()
            {
                @Override
                public void onResponseToken(String tokenData)
                {
                    OvenUnityBridge.SendMessageOnUiThread("OnAppleSignInSucceeded", tokenData);
                }

                @Override
                public void onCancel()
                {
                    OvenUnityBridge.SendMessageOnUiThread("OnAppleSignInCancelled", "");
                }
            }, url);
            // MATCH_PARENT both ways, so the page covers the whole Unity view.
            _activity.addContentView(_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    /**
     * Removes the overlay; the page's callback calls it off the UI thread, so the removal runs on it.
     */
    public static void CleanupLayout()
    {
        _activity.runOnUiThread(() ->
        {
            // The null check makes a second cleanup do nothing.
            if (_view != null)
            {
                ((ViewGroup) _view.getParent()).removeView(_view);
                // Cleared so the next SignIn starts from no overlay.
                _view = null;
            }
        });
    }
}
