/*
 * Owns one WebView for the multi-page site, built from the activity it is given. Construction sets
 * up the web view's clients and settings and then loads the root at once. requestPage loads that
 * same root URL again, which MpaPage does whenever its controller is read.
 */
package com.selretor.loco2.mpa

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.selretor.loco2.main.Globals
import com.selretor.loco2.util.ViewController
import com.selretor.loco2.web_view.WebChromeClient
import com.selretor.loco2.web_view.WebViewClient
import com.selretor.loco2.web_view.WebViewClientDelegate
import timber.log.Timber

class MpaViewController(
    private val globals: Globals,
    val activity: AppCompatActivity,
) : ViewController, WebViewClientDelegate {
    override val view: WebView = WebView(activity)

    val webView: WebView = view

    /**
     * setupWebView must run before loadMpa, so that the first load already has the clients and
     * JavaScript enabled.
     */
    init {
        setupWebView()
        loadMpa()
    }

    private fun setupWebView() {
        // Third-party cookies are switched off by default for web views on newer Android releases.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = WebViewClient(this, globals.debugPreferences)
        webView.webChromeClient = WebChromeClient()

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            // textZoom is a percentage, and 100 draws text at the page's own size.
            textZoom = 100
        }

        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true
    }

    private fun loadMpa() {
        // Both loads append "/" to rootUri, giving the locale's root, e.g. https://host/en/.
        val url = "${globals.rootUri}/"
        Timber.d("Requesting MPA from: $url")
        webView.loadUrl(url)
    }

    fun requestPage() {
        val url = "${globals.rootUri}/"
        Timber.d("Loading Mpa from: $url")
        webView.loadUrl(url)
    }
}
