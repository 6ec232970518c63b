package com.selretor.loco2.web_view

import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.selretor.loco2.debug.DebugEndpoint
import com.selretor.loco2.debug.DebugPreferences

/**
 * Hands the web view's callbacks to the delegate. The site's HTTP authentication is answered with
 * the staging credentials when the chosen endpoint is staging or custom, as RestClient does.
 */
class WebViewClient(
    private val delegate: WebViewClientDelegate,
    private val debugPreferences: DebugPreferences?
) : android.webkit.WebViewClient() {
    @Deprecated("Also reached from the WebResourceRequest form on newer platforms")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        delegate.shouldOverrideUrlLoading(url)

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        delegate.shouldInterceptRequest(request)

    override fun onPageFinished(view: WebView, url: String?) {
        delegate.onPageFinished()
    }

    @Deprecated("Also reached from the WebResourceError form for the main frame on newer platforms")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
        delegate.onReceivedError(view, errorCode, failingUrl)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {
        when (debugPreferences?.endpoint) {
            DebugEndpoint.STAGING, DebugEndpoint.CUSTOM ->
                handler.proceed(DebugPreferences.stagingUsername, DebugPreferences.stagingPassword)
            else -> super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }
}
