/*
 * Holds the app-wide mutable state shared across components: services built by Application, the
 * current user and activity, the active navigation and view controllers, and the computed root
 * URI. The lateinit fields throw if read before Application assigns them, while the nullable ones
 * start null.
 */
package com.selretor.loco2.main

import android.net.Uri
import com.selretor.loco2.config.Config
import com.selretor.loco2.debug.DebugEndpoint
import com.selretor.loco2.debug.DebugPreferences
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.mpa.MpaViewController
import com.selretor.loco2.navigation.NavigationManager
import com.selretor.loco2.push_notifications.PushNotificationsManagerInterface
import com.selretor.loco2.spa.SpaViewController
import com.selretor.loco2.util.IRestClient
import com.selretor.loco2.util.LocaleHelper
import android.content.Context

class Globals {
    lateinit var application: Application

    lateinit var applicationContext: Context

    lateinit var config: Config

    /**
     * Nullable, unlike the other services; rootUri falls back to the production root when it is
     * null.
     */
    var debugPreferences: DebugPreferences? = null

    lateinit var restClient: IRestClient

    lateinit var pushNotificationsManager: PushNotificationsManagerInterface

    lateinit var deviceId: String

    var currentUserId = 0

    /**
     * When non-null, this overrides every debug endpoint choice in rootUri.
     */
    var customRootUri: Uri? = null

    var currentActivity: MainActivity? = null

    // navigation
    var currentNavigationManager: NavigationManager? = null
    var currentSpaViewController: SpaViewController? = null
    var currentMpaViewController: MpaViewController? = null

    /**
     * The custom root if set, otherwise the endpoint chosen in the debug preferences
     * (production by default), either with the backend locale appended.
     */
    val rootUri: Uri
        get() = (customRootUri ?: debugPreferences?.let { debugPreferences ->
            when (debugPreferences.endpoint) {
                // A missing endpoint choice is handled the same as PRODUCTION.
                null, DebugEndpoint.PRODUCTION -> config.productionRootUri
                DebugEndpoint.STAGING -> config.stagingRootUri
                // Because rootUri is a getter, the root and appended locale are recomputed on
                // every read; with STAGING selected and backend locale de, the result is the
                // staging root plus one extra path segment de.
                DebugEndpoint.CUSTOM -> debugPreferences.rootUri
            }
        } ?: config.productionRootUri)
            .appendingPath(LocaleHelper.getBackendLocale())
}
