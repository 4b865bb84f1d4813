package net.talveren.devplaywebview;

import android.app.Activity;

/**
 * The game's web view over the Unity activity.
 */
public class SolveDexWebViewPlugin {

    private static Activity sActivity;

    /**
     * Keeps the host activity, which the web view opens over.
     */
    public static void InitContext(Activity activity) {
        sActivity = activity;
    }
}
