/*
 * Application subclass whose onCreate sets up logging, the date-time backport and WebView
 * debugging, then fills the shared Globals object in place. globals exists as soon as the instance
 * does, but its lateinit fields only hold values once setupGlobals has run, so reading them
 * earlier throws. The services are built in dependency order: config, then debug preferences, then
 * the REST client, and push notifications after those.
 */
package com.selretor.loco2.main

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.jakewharton.threetenabp.AndroidThreeTen
import com.selretor.loco2.config.Config
import com.selretor.loco2.debug.DebugPreferences
import com.selretor.loco2.push_notifications.PushNotificationsManager
import com.selretor.loco2.util.CrashlyticsTree
import com.selretor.loco2.util.DeviceId
import com.selretor.loco2.util.RestClient
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import timber.log.Timber

class Application : MultiDexApplication() {
    val globals = Globals()

    override fun onCreate() {
        super.onCreate()

        setupTimber()
        setupThreeTenABP()
        setupWebDebugging()
        setupGlobals()
    }

    private fun setupThreeTenABP() {
        // initialize Java 8 datetime backport
        AndroidThreeTen.init(this)
    }

    private fun setupTimber() {
        Timber.plant(CrashlyticsTree())
    }

    private fun setupWebDebugging() {
        // WebView remote inspection is turned on only when the installed build carries the
        // debuggable flag.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun setupGlobals() {
        // One shared client with 20-second connect and write limits and a longer 30-second read
        // limit, handed to RestClient below.
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        val webkitCookieManager = CookieManager.getInstance()
        val mainLooper = getMainLooper()
        // Handler bound to the main looper, so work RestClient posts through it runs on the UI
        // thread.
        val handler = Handler(mainLooper)

        globals.application = this
        globals.applicationContext = applicationContext
        globals.config = Config()
        // Set before RestClient is built, so the client and rootUri follow the debug choice.
        globals.debugPreferences = DebugPreferences(applicationContext, globals.config.productionRootUri)
        globals.restClient = RestClient(
            httpClient,
            webkitCookieManager,
            handler,
            globals.debugPreferences
        )
        // Receives the whole Globals, which by this point has config, debug preferences and
        // restClient set but not yet deviceId.
        globals.pushNotificationsManager = PushNotificationsManager(globals)

        // Assigned last, so deviceId is the final lateinit field to become readable.
        globals.deviceId = DeviceId(applicationContext).getUuid()
    }
}
