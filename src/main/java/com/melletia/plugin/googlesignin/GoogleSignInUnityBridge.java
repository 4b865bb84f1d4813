package com.melletia.plugin.googlesignin;

import com.google.gson.Gson;
import com.melletia.plugin.OvenUnityBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the Google sign-in result to Unity: OnGoogleSignInSucceeded with {"idToken", "id"}, or
 * OnGoogleSignInCancelled with the status code.
 */
public class GoogleSignInUnityBridge
{
    public void onResponseToken(String idToken, String id)
    {
        // The map becomes a JSON object with exactly these two keys.
        Map<String, String> account = new HashMap<>();
        account.put("idToken", idToken);
        account.put("id", id);
        OvenUnityBridge.SendMessageOnUiThread("OnGoogleSignInSucceeded", new Gson().toJson(account));
    }

    public void onCancel(int code)
    {
        // The code is sent as a plain decimal string, not as JSON.
        OvenUnityBridge.SendMessageOnUiThread("OnGoogleSignInCancelled", String.valueOf(code));
    }
}
