/*
 * A push notification contract whose defaults do nothing and report notifications as disallowed.
 */
package com.selretor.loco2.push_notifications

import android.content.Context

interface PushNotificationsManagerInterface {
    fun registerToken(token: String) { }

    fun areNotificationsAllowed(context: Context): Boolean = false
}
