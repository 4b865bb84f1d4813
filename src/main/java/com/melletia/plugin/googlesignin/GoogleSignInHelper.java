/*
 * Static wrapper around Google Sign-In for the Unity side. onCreate must run first to store the
 * activity and create the GoogleSignInUnityBridge. Init must follow with the web client id,
 * building a client that asks for an ID token and an email. SignIn launches the sign-in activity,
 * and the host activity's onActivityResult routes the result back here. The ID token and account
 * id, or a failure status code, then go to the bridge.
 */
package com.melletia.plugin.googlesignin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class GoogleSignInHelper
{
    /**
     * Request code for the sign-in activity; isMyRequestCode and onActivityResult match incoming
     * results against it.
     */
    private static final int RC_SIGN_IN = 9001;

    private static GoogleSignInUnityBridge _bridge;
    private static Activity _activity;
    private static GoogleSignInClient _googleSignInClient;

    public static void onCreate(Activity unityActivity)
    {
        _bridge = new GoogleSignInUnityBridge();
        _activity = unityActivity;
    }

    public static void Init(String webClientId)
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        _googleSignInClient = GoogleSignIn.getClient(_activity, gso);
    }

    public static void SignIn()
    {

        // If onCreate or Init has not run, the bridge gets a cancel with status 0 instead of a
        // sign-in attempt; with no bridge either, nothing is reported.
        if (_activity == null || _googleSignInClient == null)
        {
            if (_bridge != null)
            {
                _bridge.onCancel(0);
            }
            return;
        }

        Intent signInIntent = _googleSignInClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(_activity, signInIntent, RC_SIGN_IN);
    }

    public static void SignOut()
    {
        // Does nothing until Init has built a client.
        if (_googleSignInClient == null)
        {
            return;
        }

        _googleSignInClient.signOut();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_SIGN_IN)
        {
            // getResult throws ApiException when sign-in failed, and its status code reaches the
            // bridge as a cancel.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                if (_bridge != null)
                {
                    _bridge.onResponseToken(account.getIdToken(), account.getId());
                }
            } catch (ApiException e)
            {
                _bridge.onCancel(e.getStatusCode());
            }
        }
    }

    public static boolean isMyRequestCode(int requestCode)
    {
        return RC_SIGN_IN == requestCode;
    }

    /**
     * Logs the call, then starts the activity for a result. A null intent is dropped, so no result
     * will arrive for it.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
        {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
