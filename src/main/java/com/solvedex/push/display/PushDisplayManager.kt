/*
 * Turns a local push record or a Firebase remote message into a posted Android notification, but
 * only while the app is not in the foreground and the message has text. The two input-specific
 * overloads convert their input to PushDisplayData and hand it to the shared display routine. That
 * routine builds a tap intent limited to this package, picks a sound and a matching channel, and
 * posts one notification plus a group summary. Channels are created just before posting, so the
 * chosen channel id must be one that PushChannelConstant.createAll registers. Failures are logged
 * and reported as false rather than thrown.
 */
package com.solvedex.push.display

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.core.app.NotificationCompat
import com.solvedex.core.util.DeviceUtils
import com.solvedex.core.util.Logger
import com.solvedex.push.constant.PushChannelConstant
import com.solvedex.push.constant.PushResourceConstant
import com.solvedex.push.local.LocalPushData
import com.melletia.plugin.base.CurrentActivity
import com.google.firebase.messaging.RemoteMessage

object PushDisplayManager {
    private object Constant {
        const val DEFAULT = "default"
        const val NOTIFICATION_GROUP_KEY = "melletia_notification_group_key"

        const val NOTIFICATION_INTENT_ACTION_NAME_SUFFIX = ".push.OPEN_ACTIVITY"
        const val INTENT_EXTRA_KEY_FOR_DATA = "ovensdk_notification_data"
    }

    /**
     * Local data is always parsed without a null check, and the Boolean result of the display
     * routine is dropped here.
     */
    fun displayNotification(notificationData: LocalPushData, context: Context) {
        displayNotification(PushDisplayData.parse(notificationData), context)
    }

    fun displayNotification(remoteMessage: RemoteMessage, context: Context) {
        // When parse returns null for the message, nothing is shown and no error is logged.
        PushDisplayData.parse(remoteMessage)?.let {
            displayNotification(it, context)
        }
    }

    /**
     * Returns true only when a notification was posted; it returns false in the foreground, for
     * empty text, or when an exception is caught below.
     */
    fun displayNotification(pushDisplayData: PushDisplayData, context: Context): Boolean {
        try {
            Logger.d("onMessageReceived : on remote push received")
            Logger.d("app is running? ${CurrentActivity.isRunning()}")
            Logger.d("app is background? ${CurrentActivity.isPaused()}")

            // Running and not paused counts as foreground, where the notification is suppressed; a
            // paused or non-running app still gets one.
            if (CurrentActivity.isRunning() && !CurrentActivity.isPaused()) { // forground
                return false
            }

            if (pushDisplayData.text.isNullOrEmpty()) {
                return false
            }

            // The action is the package name plus the suffix, for example
            // "com.example.app.push.OPEN_ACTIVITY", so the activity that declares that action
            // handles the tap.
            val intent = Intent(context.packageName + Constant.NOTIFICATION_INTENT_ACTION_NAME_SUFFIX).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                setPackage(context.packageName) // only this app receives the tap
                // The payload extra is added only when non-empty, so the receiving activity must
                // handle its absence.
                if (pushDisplayData.dataPayload.isNotEmpty()) {
                    putExtra(Constant.INTENT_EXTRA_KEY_FOR_DATA, pushDisplayData.dataPayload)
                }
            }

            // From API 31 (S) a PendingIntent must state its mutability; CANCEL_CURRENT replaces
            // any earlier intent with the same request code, so stale extras are not reused.
            val flags = if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
                (PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }
            // notificationId doubles as the request code, so notifications with different ids keep
            // separate pending intents.
            val pendingIntent = PendingIntent.getActivity(
                context, pushDisplayData.notificationId, intent, flags
            )

            val soundUri = run {
                // An empty name or "default" selects the system notification sound; any other name
                // is looked up as a raw resource of this package.
                val useDefaultSound = pushDisplayData.soundRes.isEmpty() || pushDisplayData.soundRes == Constant.DEFAULT
                val resId = context.resources.getIdentifier(
                    pushDisplayData.soundRes, "raw", context.packageName
                )
                if (useDefaultSound) {
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                } else {
                    Uri.parse("android.resource://${context.packageName}/${resId}")
                }
            }

            val channelId = run {
                // This uses the same test as for the sound, so a custom sound always goes with the
                // custom-sound channel; on API 26+ the channel, not setSound, decides the sound
                // that plays.
                val useDefaultSound = pushDisplayData.soundRes.isEmpty() || pushDisplayData.soundRes == Constant.DEFAULT
                if (useDefaultSound) PushChannelConstant.DEFAULT.id else PushChannelConstant.CUSTOM_SOUND.id
            }

            // An empty title falls back to the application name.
            val contentTitle = pushDisplayData.title.let {
                it.ifEmpty { DeviceUtils.getApplicationName(context) }
            }

            val groupKey = Constant.NOTIFICATION_GROUP_KEY
            // The summary carries no text; it only groups notifications under the shared key and
            // opens the same intent.
            val summaryNotificationBuilder = NotificationCompat.Builder(context, channelId)
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setContentTitle(contentTitle)
                .setContentText(pushDisplayData.text)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setGroup(groupKey)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)

            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val defaultSmallIconResId = appInfo.icon
            // A resource id of 0 means the configured small icon was not found, so the app icon
            // from ApplicationInfo is used instead.
            val smallIconResId = DeviceUtils.getResourceId(context, PushResourceConstant.SMALL_ICON.value)

            if (smallIconResId != 0) {
                summaryNotificationBuilder.setSmallIcon(smallIconResId)
                notificationBuilder.setSmallIcon(smallIconResId)
            } else {
                summaryNotificationBuilder.setSmallIcon(defaultSmallIconResId)
                notificationBuilder.setSmallIcon(defaultSmallIconResId)
            }

            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(pushDisplayData.text))

            // Strings that Color.parseColor rejects, such as "#12", are ignored, and the default
            // color is kept.
            if (pushDisplayData.textColor.isNotEmpty()) {
                try {
                    @ColorInt val textColor = Color.parseColor(pushDisplayData.textColor)
                    notificationBuilder.setColor(textColor)
                } catch (e: IllegalArgumentException) {
                    // do nothing
                }
            }

            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The custom sound URI is passed only for the custom-sound channel; otherwise null is
            // passed.
            PushChannelConstant.createAll(context, soundUri.takeIf { channelId == PushChannelConstant.CUSTOM_SOUND.id })
            notificationManager.notify(pushDisplayData.notificationId, notificationBuilder.build())
            // The summary is posted only on API 24 (N) and later, under one fixed id, so each post
            // replaces the previous summary.
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                // fixed id for the group summary notification
                notificationManager.notify(1353700112, summaryNotificationBuilder.build())
            }
            return true
        } catch (e: Exception) {
            // Any failure, such as the package lookup throwing, is logged and ends in false.
            Logger.e("fail to create notification: ${e}")
        }
        return false
    }


}
