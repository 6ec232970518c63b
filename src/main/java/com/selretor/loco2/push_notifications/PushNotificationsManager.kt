/*
 * Registers the device's Firebase token with the backend and reports whether the user allows
 * notifications. registerToken posts the provider, token and backend locale as device_token fields
 * through the shared REST client, and only logs the outcome.
 */
package com.selretor.loco2.push_notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.main.Globals
import com.selretor.loco2.util.LocaleHelper
import kotlin.collections.hashMapOf
import timber.log.Timber

class PushNotificationsManager(
    val globals: Globals
) : PushNotificationsManagerInterface {
    private val deviceTokenProvider = "android"

    override fun registerToken(token: String) {
        // Registration is skipped while currentUserId is 0.
        if (globals.currentUserId == 0) return
        Timber.d("Got Firebase token")

        val uri = globals.rootUri
            .appendingPath("account")
            .appendingPath("device_tokens.json")
        val params = hashMapOf(
            "device_token[provider]" to deviceTokenProvider,
            "device_token[token]" to token,
            "device_token[locale]" to LocaleHelper.getBackendLocale()
        )

        // A failed post is only logged, and the token is neither kept nor retried here.
        globals.restClient.postData(uri, params) { success, _ ->
            if (success) {
                Timber.d("Registered Firebase token")
            } else {
                Timber.d("Failed to register Firebase token")
            }
        }
    }

    override fun areNotificationsAllowed(context: Context): Boolean {
        // Reflects the app-wide system setting, not individual notification channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
