package com.solvedex.push.remote

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solvedex.push.display.PushDisplayManager

/** Firebase's start for a remote push: the message goes to [PushDisplayManager]. */
class SolveDexMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Firebase calls this for data messages, and for notification messages only while the app
        // is in the foreground.
        PushDisplayManager.displayNotification(message, this)
    }
}
