package com.solvedex.push.constant

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** The notification channels: one with the default sound, one for a game's own sound. */
enum class PushChannelConstant(val id: String, private val title: String) {
    DEFAULT("solvedex_push_default", "Notifications"),
    CUSTOM_SOUND("solvedex_push_custom_sound", "Notifications with the game's sound");

    companion object {
        /** Creates the channels (Android 8+); an existing channel stays as it is. */
        fun createAll(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            entries.forEach { manager.createNotificationChannel(NotificationChannel(it.id, it.title, NotificationManager.IMPORTANCE_DEFAULT)) }
        }
    }
}
