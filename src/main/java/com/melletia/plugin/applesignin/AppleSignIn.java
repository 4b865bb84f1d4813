package com.melletia.plugin.applesignin;

import android.app.Activity;

/**
 * Apple sign-in over the Unity activity.
 */
public class AppleSignIn
{
    private static Activity _activity;

    public static void onCreate(Activity unityActivity)
    {
        _activity = unityActivity;
    }
}
