/*
 * Callbacks a web view client forwards to its owner; the defaults allow every URL, intercept no
 * request and ignore page-finished and error events.
 */
package com.selretor.loco2.web_view

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

interface WebViewClientDelegate {
    fun shouldOverrideUrlLoading(url: String): Boolean {
        return false
    }

    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
        return null
    }

    fun onPageFinished() {
    }

    fun onReceivedError(view: WebView, errorCode: Int, failingUrl: String) {

    }
}
