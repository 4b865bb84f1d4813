package com.solvedex.push.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solvedex.push.display.PushDisplayManager

/** The start of a local push: the broadcast's [EXTRA_DATA] (a [LocalPushData] as JSON) goes to [PushDisplayManager]. */
class LocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra is ignored.
        val json = intent.getStringExtra(EXTRA_DATA) ?: return
        PushDisplayManager.displayNotification(LocalPushData.gson.fromJson(json, LocalPushData::class.java), context)
    }

    companion object {
        /**
         * The key the scheduling side puts the JSON under. Intents already scheduled still carry
         * this key.
         */
        const val EXTRA_DATA = "ovensdk_local_push_data"
    }
}
