/*
 * Sends a push down both paths, a Firebase remote message and a local push broadcast, and checks
 * what the notification manager ends up holding. While the game activity is resumed nothing is
 * posted. After a pause, both pushes post with their title, text, channel, colour, tap payload and
 * intent mutability checked. The custom-sound channel is also checked for the message's own sound
 * resource.
 */
package com.solvedex.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.melletia.plugin.OvenUnityPlayerActivity
import com.solvedex.push.constant.PushChannelConstant
import com.solvedex.push.local.LocalPushData
import com.solvedex.push.local.LocalPushReceiver
import com.solvedex.push.remote.SolveDexMessagingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushDisplayTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val manager = context.getSystemService(NotificationManager::class.java)!!

    /** A remote message through the Firebase service and a local push through its receiver. */
    private fun pushFromEachStart() {
        // Building through Robolectric runs the service's onCreate before the message is handed
        // in. The data map supplies title, body, sound, text colour and an extra gift field.
        Robolectric.buildService(SolveDexMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("game@fcm.googleapis.com").setMessageId("m1").setData(mapOf("title" to "Gift",
                "body" to "A gem is waiting", "sound" to "chime", "textColor" to "#FF0000", "gift" to "gem")).build())
        // The local push travels as the string form of LocalPushData in one extra. Its colour
        // field is deliberately not a colour.
        context.sendBroadcast(Intent(context, LocalPushReceiver::class.java).putExtra(LocalPushReceiver.EXTRA_DATA,
            LocalPushData(7, null, null, "Daily", "Come back", "not a colour", 0, "daily").toString()))
        // Robolectric queues the broadcast on the main looper, so the receiver only runs once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns, in order: title, text, channel id, colour, the payload string carried by the tap's
     * intent, and whether that PendingIntent is immutable.
     */
    private fun Notification.shown() = listOf(extras.getString(Notification.EXTRA_TITLE), extras.getString(Notification.EXTRA_TEXT),
        channelId, color, shadowOf(contentIntent).savedIntent.getStringExtra("ovensdk_notification_data"), shadowOf(contentIntent).isImmutable)

    @Test fun eachStartPostsOnlyWhileTheGameIsNotInTheForeground() {
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup()
        pushFromEachStart()
        // After setup the game activity is resumed, so neither path posts anything.
        assertEquals(0, shadowOf(manager).allNotifications.size)

        game.pause()
        pushFromEachStart()
        // The remote notification's id is the hash code of its message id, while the local one
        // uses its first field, 7.
        val remote = shadowOf(manager).getNotification("m1".hashCode())
        // A message naming a sound goes to the custom-sound channel, and "#FF0000" becomes the
        // ARGB int 0xFFFF0000.
        assertEquals(listOf("Gift", "A gem is waiting", PushChannelConstant.CUSTOM_SOUND.id, 0xFFFF0000.toInt()),
            remote.shown().take(4))
        // The tap payload is JSON that keeps the message's extra data fields, such as gift.
        assertEquals("gem", JSONObject(remote.shown()[4] as String).getString("gift"))
        // a bad colour is left out; the tap's intent is immutable
        assertEquals(listOf("Daily", "Come back", PushChannelConstant.DEFAULT.id, Notification.COLOR_DEFAULT, "daily", true),
            shadowOf(manager).getNotification(7).shown())
        // the custom-sound channel carries the message's own sound
        assertEquals(Uri.parse("android.resource://${context.packageName}/${context.resources.getIdentifier("chime", "raw", context.packageName)}"),
            manager.getNotificationChannel(PushChannelConstant.CUSTOM_SOUND.id).sound)
    }
}
