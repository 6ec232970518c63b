/*
 * Hosts a single-page web app in a WebView, building its HTML from bundled assets with
 * placeholders filled in, and bridges calls between native code and the page's JavaScript.
 * Construction configures the WebView, registers two JavaScript interfaces and starts the first
 * load. Two flags, both reset on every load, gate traffic into the page: pageLoadFinished holds
 * back URL requests until onPageFinished, and isSpaLoaded holds back push notifications until the
 * page reports spaLoadingFinished. Each gate buffers one item, and a newer item replaces an older
 * one.
 */
package com.selretor.loco2.spa

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import com.google.gson.Gson
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.native_storage.LocalFileStorage
import com.selretor.loco2.native_storage.NativeStorage
import com.selretor.loco2.native_storage.SharedPreferencesStorage
import com.selretor.loco2.util.AssetHelper
import com.selretor.loco2.util.LocaleHelper
import com.selretor.loco2.util.ViewController
import com.selretor.loco2.web_view.PopupBridgeHelper
import com.selretor.loco2.web_view.WebChromeClient
import com.selretor.loco2.web_view.WebChromeClientDelegate
import com.selretor.loco2.web_view.WebHelper
import com.selretor.loco2.web_view.WebJavascriptInterface
import com.selretor.loco2.web_view.WebMessageHandler
import com.selretor.loco2.web_view.WebMessageHandlerDelegate
import com.selretor.loco2.web_view.WebViewClient
import com.selretor.loco2.web_view.WebViewClientDelegate
import timber.log.Timber

class SpaViewController(
    private val globals: Globals,
    val activity: MainActivity,
) : ViewController, WebViewClientDelegate, WebChromeClientDelegate, WebMessageHandlerDelegate {
    companion object {
        /**
         * Matched against the request code in onActivityResult to pick out the return from the
         * notification settings screen.
         */
        const val NOTIFICATION_SETTINGS_REQUEST = 0
    }

    /**
     * A push notification that arrived before the SPA reported itself loaded, kept until
     * spaLoadingFinished replays it.
     */
    data class PendingNotification(
        val receivedInForeground: Boolean,
        val jsonPayload: String,
    )

    /**
     * False from the start of each loadSpa until onPageFinished; while false, requestUrl stores
     * the URL instead of sending it.
     */
    private var pageLoadFinished = false
    private var isSpaLoaded = false
    /**
     * Set by the page through newAssetsAvailable and consumed by the next requestPage, which
     * reloads the SPA before requesting the page.
     */
    private var newAssetsAreAvailable = false
    private var currentPage: SpaPage? = null
    /**
     * Only the latest buffered URL survives; an earlier one is overwritten.
     */
    private var urlToRequest: String? = null
    /**
     * Holds at most one notification, so a second one arriving before load replaces the first.
     */
    private var pendingPushNotification: PendingNotification? = null
    private var showNotificationSettingsCallback: ((Boolean) -> Unit)? = null

    override val view: WebView
        get() = createdWebView

    private val createdWebView: WebView = WebView(activity)

    private val webView: WebView
        get() = createdWebView

    private val popupBridgeHelper: PopupBridgeHelper = PopupBridgeHelper(activity)
    /**
     * Both stores use the name "native-storage" and are emptied together by clearNativeStorage.
     */
    private val fileStorage: LocalFileStorage =
        LocalFileStorage(activity, globals.restClient, "native-storage")
    private val jsonStorage: SharedPreferencesStorage =
        SharedPreferencesStorage(activity.getSharedPreferences("native-storage", Context.MODE_PRIVATE))

    /**
     * The WebView must be configured before loadSpa so the clients and JavaScript interfaces are
     * in place when the page starts running.
     */
    init {
        setupWebView()
        loadSpa()
    }

    private fun setupWebView() {
        // Accept third-party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient =
            WebViewClient(
                delegate = this,
                debugPreferences = globals.debugPreferences,
            )
        webView.webChromeClient = WebChromeClient()
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            userAgentString = WebHelper.appUserAgent(userAgentString)
            textZoom = 100
        }
        // Colour value 0 is fully transparent, so whatever lies behind the WebView shows through.
        webView.setBackgroundColor(0)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        setupMessageHandlers()
        popupBridgeHelper.setup(webView)
    }

    private fun setupMessageHandlers() {
        val webMessageHandler = WebMessageHandler(globals, activity, this)
        val webJavascriptInterface = WebJavascriptInterface(activity, webMessageHandler)
        // Page scripts reach this object as window.androidApp; their messages go through
        // WebMessageHandler with this controller as delegate.
        webView.addJavascriptInterface(webJavascriptInterface, "androidApp")
        val nativeStorage = NativeStorage(jsonStorage, fileStorage, this)
        webView.addJavascriptInterface(nativeStorage, "nativeStorageAndroid")
    }

    /**
     * Resets both gates, then fills the HTML template. Locale, device ID and authorization are
     * substituted before styles and script are inlined, so placeholder-like text inside those
     * assets is left untouched. Gson turns the device ID into a JSON literal: the string abc
     * becomes "abc" with quotes. The base URL gives the page the root URI's origin, so relative
     * requests resolve against it.
     */
    private fun loadSpa() {
        pageLoadFinished = false
        isSpaLoaded = false
        val styles = AssetHelper.readText(activity, "Spa/spa_styles.css")
        val script = AssetHelper.readText(activity, "Spa/spa_loader.js")
        val html = AssetHelper.readText(activity, "Spa/spa.html")
            .replace("%LOCALE%", LocaleHelper.getBackendLocale(), ignoreCase = false)
        val deviceId = Gson().toJson(globals.deviceId)
        val contents = html
            .replace("%DEVICE_ID%", deviceId, ignoreCase = false)
            .replace(
                "%AUTHORIZATION%",
                debugHeaderAuthorizationJSON(),
                ignoreCase = false
            )
            .replace("%STYLES%", styles, ignoreCase = false)
            .replace("%SCRIPTS%", script, ignoreCase = false)

        val rootUri = globals.rootUri.toString()
        Timber.d("Load SPA from: $rootUri")
        webView.loadDataWithBaseURL(rootUri, contents, "text/html", "utf-8", null)
    }

    fun clearNativeStorage() {
        fileStorage.clear()
        jsonStorage.clear()
    }

    fun reloadSpa() {
        // Blanks the current page before the fresh content is loaded.
        webView.loadUrl("about:blank")
        loadSpa()
    }

    fun requestPage(page: SpaPage) {
        currentPage = page
        // Reloading resets pageLoadFinished, so the requestUrl below only buffers the URL until
        // the new page finishes.
        if (newAssetsAreAvailable) {
            newAssetsAreAvailable = false
            loadSpa()
        }
        requestUrl(page.url)
    }

    private fun requestUrl(url: String) {
        if (!pageLoadFinished) {
            urlToRequest = url
        } else {
            // Gson encodes the URL as an escaped JS string literal: /a"b becomes "/a\"b".
            val script = "spaRequestUrl(${Gson().toJson(url)})"
            webView.evaluateJavascript(script, null)
        }
    }

    private fun debugHeaderAuthorizationJSON(): String {
        // Inserted verbatim for %AUTHORIZATION%, so the page sees the JavaScript value undefined.
        return "undefined"
    }

    /**
     * jsonPayload is spliced in unescaped and must already be a valid JavaScript expression such
     * as a JSON object.
     */
    fun handlePushNotification(receivedInForeground: Boolean, jsonPayload: String) {
        if (!isSpaLoaded) {
            pendingPushNotification = PendingNotification(receivedInForeground, jsonPayload)
        } else {
            val receivedInForegroundJson =
                Gson().toJson(receivedInForeground) // (true/false without quotes)
            val code =
                "Loco2.nativeApp.handlePushNotification($receivedInForegroundJson, $jsonPayload)"
            this.evaluateJavascript(code)
        }
    }

    // --- WebViewClientDelegate
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        // Always returns true, so the WebView never follows the link itself; the URI goes to the
        // current navigation manager and is dropped if there is none.
        Timber.d("SPA: Overriding URL loading: %s", url)
        val uri = Uri.parse(url)
        if (uri != null) {
            val manager = globals.currentNavigationManager
            manager?.requestUri(uri, null)
        }
        return true
    }

    override fun onPageFinished() {
        super.onPageFinished()
        pageLoadFinished = true
        // pageLoadFinished is already true here, so requestUrl evaluates the script at once
        // instead of re-buffering.
        urlToRequest?.let {
            requestUrl(it)
            urlToRequest = null
        }
    }

    fun onActivityResult(requestCode: Int, result: ActivityResult) {
        if (requestCode == NOTIFICATION_SETTINGS_REQUEST) {
            // The settings screen sets no result, so any result code is answered.
            val notificationsAllowed =
                globals.pushNotificationsManager.areNotificationsAllowed(activity)
            showNotificationSettingsCallback?.invoke(notificationsAllowed)
        }
    }

    // --- WebMessageHandlerDelegate
    override fun spaLoadingFinished() {
        isSpaLoaded = true
        // Replay is posted to the main looper. isSpaLoaded is already true by then, so
        // handlePushNotification sends the notification to the page instead of storing it again.
        val pendingPushNotification = pendingPushNotification
        if (pendingPushNotification != null) {
            val (receivedInForeground, jsonPayload) = pendingPushNotification
            Handler(
                Looper.getMainLooper()
            ).post {
                handlePushNotification(receivedInForeground, jsonPayload)
                this.pendingPushNotification = null
            }
        }
    }

    override fun newAssetsAvailable() {
        newAssetsAreAvailable = true
    }

    /**
     * WebView methods must run on the UI thread, so the call is posted to the main looper. The
     * Kotlin callback is wrapped as a ValueCallback.
     */
    override fun evaluateJavascript(script: String, resultCallback: ((String) -> Unit)?) {
        Handler(Looper.getMainLooper()).post {
            webView.evaluateJavascript(script, resultCallback?.let { ValueCallback(it) })
        }
    }

    override fun showNotificationsSettings(areNotificationsAllowed: ((Boolean) -> Unit)?) {
        val intent = Intent()
        // Releases after 7.1 take the package through the public extra; older ones read the
        // "app_package" and "app_uid" extras. The action is the same in both branches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        activity.spaActivityIntentLauncher.launch(intent)
        // Stored for onActivityResult, which calls it with the permission state read after the
        // screen closes.
        showNotificationSettingsCallback = areNotificationsAllowed
    }

}
