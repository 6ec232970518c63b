/*
 * Receives Firebase messaging callbacks and forwards their data on the UI thread. A new token goes
 * to the push notifications manager for registration. A message with a "loco2.payload" entry goes
 * to the current SPA view controller.
 */
package com.selretor.loco2.push_notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selretor.loco2.main.Application
import timber.log.Timber

class MessagingService : FirebaseMessagingService() {
    private val globals get() = (application as Application).globals

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        // The token is dropped when no activity is current, because registration runs on that
        // activity's UI thread.
        val activity = globals.currentActivity ?: return
        activity.runOnUiThread {
            globals.pushNotificationsManager.registerToken(newToken)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        Timber.d("Message data payload: %s", data)

        // Messages without this key, or arriving with no current SPA controller, are ignored.
        val payload = data["loco2.payload"] ?: return

        val spaViewController = globals.currentSpaViewController ?: return
        // Handled on the UI thread, where the SPA reports that it has loaded.
        spaViewController.activity.runOnUiThread {
            spaViewController.handlePushNotification(true, payload)
        }
    }
}
