/*
 * Opens URIs in another app through an ACTION_VIEW intent, and builds the user agent by appending
 * fixed app markers and a fixed number to the default one.
 */
package com.selretor.loco2.web_view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.util.Locale

object WebHelper {
    fun openInExternalBrowser(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun appUserAgent(defaultAgent: String): String {
        return String.format(Locale.UK, "%s Mobile Loco2 Android/%d NativeNavigation", defaultAgent, 185)
    }
}
