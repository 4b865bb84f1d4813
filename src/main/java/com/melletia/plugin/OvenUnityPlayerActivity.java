/*
 * Hosts the Unity player and ties the SDK's helpers to the Android activity lifecycle. onCreate
 * initializes Firebase, the three billing helpers, the web view plugin, the clipboard, the sign-in
 * helpers and the install id, passing each this activity. Later callbacks forward resume, destroy,
 * activity results and configuration changes to those helpers or to Unity. A running flag in
 * CurrentActivity is raised on start and lowered on stop. A push payload found in the launching
 * intent or a new intent is sent to Unity through OvenUnityBridge and then removed from that
 * intent.
 */
package com.melletia.plugin;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.melletia.plugin.applesignin.AppleSignIn;
import com.melletia.plugin.base.BaseUnityPlayerActivity;
import com.melletia.plugin.base.Clipboard;
import com.melletia.plugin.base.CurrentActivity;
import com.melletia.plugin.base.Logger;
import com.melletia.plugin.billing.InAppBillingHelper;
import com.melletia.plugin.billing.util.Inventory;
import com.melletia.plugin.galaxystore.GalaxyStoreBillingHelper;
import com.melletia.plugin.googlesignin.GoogleSignInHelper;
import com.melletia.plugin.identifier.AppInstalledId;
import com.melletia.plugin.onestore.OnestoreBillingHelper;
import com.melletia.plugin.socialauth.SocialAuth;
import com.melletia.plugin.steamsignin.SteamSignIn;
import com.google.firebase.FirebaseApp;

import net.talveren.devplaywebview.SolveDexWebViewPlugin;

public class OvenUnityPlayerActivity extends BaseUnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.e("OvenSDK", "OnCreate Main Activity");

        FirebaseApp.initializeApp(this);
        InAppBillingHelper.onCreate(this);
        OnestoreBillingHelper.onCreate(this);
        GalaxyStoreBillingHelper.onCreate(this);
        SolveDexWebViewPlugin.InitContext(this);
        Clipboard.Init(this);

        Logger.d("OvenSDK", "OnCreate SocialAuth");
        SocialAuth.onCreate(this);

        Logger.d("OvenSDK", "OnCreate AppleSignIn");
        AppleSignIn.onCreate(this);

        GoogleSignInHelper.onCreate(this);

        Logger.d("OvenSDK", "OnCreate SteamSignIn");
        SteamSignIn.onCreate(this);

        AppInstalledId.onCreate(this);

        Logger.d("OvenSDK", "Finished OnCreate");

        // Runs at launch as well as on a new intent, so a tap that started the app reaches Unity and
        // an empty notification group left behind is cleared either way.
        parseNotificationDataPayload(getIntent().getExtras());
        cancelEmptyNotificationGroup();
    }

    @Override
    protected void onStart() {
        // The flag is raised before super.onStart and lowered before super.onStop, so anything
        // reading CurrentActivity sees the new state before the base class handles the callback.
        CurrentActivity.setIsRunningState(true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        CurrentActivity.setIsRunningState(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        InAppBillingHelper.onDestroy();
        OnestoreBillingHelper.getInstance(this).onDestroy();
        GalaxyStoreBillingHelper.getInstance(this).onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // On each resume, details are fetched again for every product id already held in the
        // inventory; while GetInventory returns null, InAppBillingHelper fetches nothing.
        Inventory inventory = InAppBillingHelper.GetInventory();
        if (inventory != null)
        {
            InAppBillingHelper.FetchProduct(inventory.getAllProductsId());
        }

        OnestoreBillingHelper.getInstance(this).onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying the Google sign-in request code are forwarded; every other code is
        // left to the base class.
        if (GoogleSignInHelper.isMyRequestCode(requestCode))
        {
            GoogleSignInHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the payload read and the extra
        // removal below act on it rather than on the launching intent.
        setIntent(intent);
        parseNotificationDataPayload(getIntent().getExtras());
        cancelEmptyNotificationGroup();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.d("OvenSDK", "onConfigurationChanged");
        // Unity is told of every configuration change, with an empty payload.
        OvenUnityBridge.SendMessageOnUiThread("OnConfigurationChanged", "");
    }

    private void cancelEmptyNotificationGroup()
    {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // getActiveNotifications needs API 23, so older versions skip this. With zero or one
            // notification still shown, all of them are cancelled; with two or more, none are.
            if (manager.getActiveNotifications().length <= 1)
            {
                manager.cancelAll();
            }
        }
    }

    private void parseNotificationDataPayload(Bundle extra)
    {
        Logger.d("OvenSDK", "parseNotificationDataPayload");
        if (extra != null)
        {
            // Only a string under ovensdk_notification_data counts; a null bundle, or one without
            // that key, sends nothing to Unity.
            String data = extra.getString("ovensdk_notification_data");
            if (data != null)
            {
                Logger.d("PushIntent", data);
                OvenUnityBridge.SendMessageOnUiThread("OnPushClicked", data);

                // 이미 읽은 intent는 중복하여 동작하지 않도록 Clear함
                getIntent().removeExtra("ovensdk_notification_data");
            }
        }
    }
}
