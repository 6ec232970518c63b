/*
 * Hosts one web page in a WebView and links it to the app's navigation, loader overlay, progress
 * bar and a JavaScript bridge. The init block installs client objects that report back to this
 * controller as their delegate, so link clicks, page completion, load errors and progress arrive
 * through the overridden methods. Each navigation is either loaded in place, cancelled, or
 * cancelled and handed to the navigation manager. Scripts sent back to the page are posted to the
 * main thread.
 */
package com.selretor.loco2.web_view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.gson.Gson
import com.selretor.loco2.R
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.CaptchaRoute
import com.selretor.loco2.navigation.RouteMatcher
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.util.AssetHelper
import com.selretor.loco2.util.ViewController
import timber.log.Timber

class WebViewController(
    private val globals: Globals,
    val activity: MainActivity,
    private val page: WebPage,
) :
    ViewController,
    WebViewClientDelegate,
    WebChromeClientDelegate,
    WebMessageHandlerDelegate {
    override val view: View = activity.layoutInflater.inflate(R.layout.web_view, null)
    private val webView = view.findViewById<WebView>(R.id.web_view)
    private val webLoader = WebLoaderViewController(view.findViewById(R.id.web_loader))
    private val messageHandler = WebMessageHandler(globals, activity, this)
    private val progressBar =
        WebProgressBar(view.findViewById(R.id.progress_bar))
    private val popupBridgeHelper = PopupBridgeHelper(activity)
    /**
     * Set by showNotificationsSettings and invoked only when onActivityResult receives
     * NOTIFICATION_SETTINGS_REQUEST; a later call replaces an earlier callback.
     */
    private var showNotificationSettingsCallback: ((Boolean) -> Unit)? = null

    companion object {
        /**
         * Delay in milliseconds between the page-finished event and the loader check.
         */
        const val LOADER_HIDE_DELAY = 200L
        const val NOTIFICATION_SETTINGS_REQUEST = 1
    }

    init {
        // Third-party cookies are accepted for this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        val debugPreferences = globals.debugPreferences
        webView.webViewClient = WebViewClient(this, debugPreferences)
        webView.webChromeClient = WebChromeClient(this)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        val userAgentString = webView.settings.userAgentString
        // The app user agent is derived from the WebView's default string.
        webView.settings.userAgentString = WebHelper.appUserAgent(userAgentString)
        webView.settings.textZoom = 100
        // Page scripts reach the message handler through a global object named androidApp.
        webView.addJavascriptInterface(WebJavascriptInterface(activity, messageHandler), "androidApp")
        this.popupBridgeHelper.setup(webView)

        // The loader starts in the page's own mode and message; showLoader can change both later.
        webLoader.mode = page.loaderMode
        webLoader.message = page.loaderMessage
    }

    fun loadUri(uri: Uri) {
        Timber.d("Requesting URL: %s", uri.toString())
        webView.loadUrl(uri.toString())
    }

    fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    fun goBack() {
        webView.goBack()
    }

    override fun shouldOverrideUrlLoading(url: String): Boolean {
        Timber.d("Deciding URL loading: %s", url)

        val uri = Uri.parse(url) ?: return true
        val route = RouteMatcher.match(globals, uri)

        // A page-specific policy wins; null means the page has no opinion.
        var policy = page.decideNavigationPolicy(uri, route)
        if (policy == null) {
            // By default captcha routes load inside this view, and every other URL goes to the
            // navigation manager.
            policy = if (route is CaptchaRoute) WebNavigationPolicy.ALLOW else WebNavigationPolicy.DISPATCH
        }

        // Returning false lets the web view load the URL; returning true stops it.
        return when (policy) {
            WebNavigationPolicy.ALLOW -> {
                Timber.d("Allowing")
                return false
            }
            WebNavigationPolicy.CANCEL -> {
                Timber.d("Cancelling")
                return true
            }
            WebNavigationPolicy.DISPATCH -> {
                Timber.d("Cancelling and dispatching")
                // With no current navigation manager the URL is dropped but still cancelled.
                globals.currentNavigationManager?.requestUri(uri, page)
                return true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            NOTIFICATION_SETTINGS_REQUEST -> {
                // The current permission state is read again after the settings screen returns, so
                // the callback sees any change made there.
                val areNotificationsAllowed = globals.pushNotificationsManager.areNotificationsAllowed(activity)
                showNotificationSettingsCallback?.invoke(areNotificationsAllowed)
            }
        }
    }

    override fun showNotificationsSettings(areNotificationsAllowed: ((Boolean) -> Unit)?) {
        val intent = Intent()
        // An SDK level above N_MR1 means API 26 or later, which has the official settings action
        // and package extra.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // Android O
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            // Older versions use the raw action string with package and uid extras.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        activity.webViewActivityIntentLauncher.launch(intent)
        showNotificationSettingsCallback = areNotificationsAllowed
    }

    override fun showLoader(message: String, mode: WebLoaderViewController.Mode) {
        webLoader.mode = mode
        webLoader.message = message
        webLoader.show()
    }

    override fun hideLoader() {
        webLoader.hide()
    }

    override fun evaluateJavascript(script: String, resultCallback: ((String) -> Unit)?) {
        // Work is posted to the main looper, so callers on any thread can use this method.
        Handler(Looper.getMainLooper()).post {
            webView.evaluateJavascript(script, resultCallback?.let { ValueCallback<String> { resultCallback(it) } })
        }
    }

    private fun autoHideLoader() {
        // The result arrives as a JSON-encoded string, so anything other than a literal true,
        // including a script error, hides the loader.
        webView.evaluateJavascript("Loco2 && Loco2.nativeApp.pageHidesNativeLoaderManually()") {
            if (it != "true") {
                hideLoader()
            }
        }
    }

    override fun setOverlayTitleBar(visible: Boolean, title: String?) {
        page.setOverlayTitleBar(visible, title)
    }

    fun closeOverlay() {
        webView.evaluateJavascript("Loco2 && Loco2.nativeApp.closeOverlay()") {
        }
    }

    /**
     * After LOADER_HIDE_DELAY, the loader check runs and the back button is updated from the
     * history.
     */
    override fun onPageFinished() {
        Handler(Looper.getMainLooper())
            .postDelayed(
                {
                    autoHideLoader()
                    page.toggleWebBackButton(webView.canGoBack())
                },
                LOADER_HIDE_DELAY
            )
    }

    override fun onReceivedError(view: WebView, errorCode: Int, failingUrl: String) {
        view.stopLoading()

        // The failing URL becomes the retry target; the root URI is the fallback.
        val uri = Uri.parse(failingUrl) ?: globals.rootUri!!
        var html = AssetHelper.readText(activity, "Assets/ConnectionProblem.html")
        html = html.replace("%PATH_GEORAMA%", "Vendor/Georama/")
        html = html.replace("%PATH_INTER%", "Vendor/Inter/")
        // Each value is inserted as a quoted, escaped JSON string rather than raw text.
        html = html.replace("%MESSAGE%", Gson().toJson(activity.getString(R.string.connection_problem_message)))
        html = html.replace("%RETRY_CAPTION%", Gson().toJson(activity.getString(R.string.connection_problem_retry)))
        html = html.replace("%RETRY_URL%", Gson().toJson(uri.toString()))
        // With the asset base URL, relative paths such as Vendor/Inter/ load bundled assets, and
        // the failing URL is recorded as the history entry.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", uri.toString())

        // The back button is updated from the history after the error page loads.
        page.toggleWebBackButton(webView.canGoBack())
    }

    override fun onProgressChanged(newProgress: Int) {
        // Progress updates are dropped when the page disables its progress bar.
        if (page.progressBarEnabled) {
            progressBar.setProgress(newProgress)
        }
    }
}
