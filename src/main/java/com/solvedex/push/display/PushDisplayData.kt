package com.solvedex.push.display

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.solvedex.push.local.LocalPushData

/** What a notification shows; [dataPayload] reaches Unity as OnPushClicked when it is tapped. */
data class PushDisplayData(
    val notificationId: Int,
    val title: String,
    val text: String?,
    val soundRes: String,
    val textColor: String,
    val dataPayload: String,
) {
    companion object {
        /** A local push; its tag is the payload. */
        fun parse(data: LocalPushData) = PushDisplayData(data.notificationId, data.title ?: "", data.body,
            data.soundResName ?: "", data.textColor ?: "", data.tag ?: "")

        /** A data message's "title", "body", "sound" and "textColor"; all its data, as JSON, is the payload. Null without data. */
        fun parse(message: RemoteMessage): PushDisplayData? {
            // A message with only a notification part has empty data and is not shown here.
            val data = message.data.takeIf { it.isNotEmpty() } ?: return null
            // A null messageId hashes "" to 0, so such messages share one id and replace each
            // other.
            return PushDisplayData((message.messageId ?: "").hashCode(), data["title"] ?: "", data["body"],
                data["sound"] ?: "", data["textColor"] ?: "", Gson().toJson(data))
        }
    }
}
