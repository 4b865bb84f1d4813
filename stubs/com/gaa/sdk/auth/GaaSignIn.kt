// Stand-in for the ONE store sign-in SDK (com.gaa.sdk.auth), which is not served: only what the billing client calls.
package com.gaa.sdk.auth

import android.app.Activity

class SignInResult(val isSuccessful: Boolean)

interface OnAuthListener {
    fun onResponse(result: SignInResult)
}

/** Nobody is signed in to ONE store here: silent and interactive sign-in both answer not signed in. */
class GaaSignInClient private constructor() {
    fun silentSignIn(listener: OnAuthListener) = listener.onResponse(SignInResult(false))

    fun launchSignInFlow(activity: Activity, listener: OnAuthListener) = listener.onResponse(SignInResult(false))

    companion object {
        @JvmStatic fun getClient(activity: Activity) = GaaSignInClient()
    }
}
