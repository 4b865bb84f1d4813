package com.solvedex.push.constant

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build

/** The notification channels: one with the default sound, one for a game's own sound. */
enum class PushChannelConstant(val id: String, private val title: String) {
    DEFAULT("solvedex_push_default", "Notifications"),
    CUSTOM_SOUND("solvedex_push_custom_sound", "Notifications with the game's sound");

    companion object {
        /**
         * Creates the channels (Android 8+), the custom-sound one only with the game's [customSound] to carry;
         * an existing channel stays as it is.
         */
        fun createAll(context: Context, customSound: Uri? = null) {
            // Notification channels do not exist below Android 8, so nothing is created there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            entries.forEach {
                val channel = NotificationChannel(it.id, it.title, NotificationManager.IMPORTANCE_DEFAULT)
                // Without customSound the custom channel is skipped entirely, not created with the
                // default sound, since a channel's sound cannot be changed later.
                if (it == CUSTOM_SOUND) channel.setSound(customSound ?: return@forEach, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                manager.createNotificationChannel(channel)
            }
        }
    }
}
