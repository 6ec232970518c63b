package com.selretor.loco2.web_view

import android.webkit.WebView

/**
 * Hands the page's loading progress to the delegate, when there is one.
 */
class WebChromeClient(private val delegate: WebChromeClientDelegate? = null) : android.webkit.WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        delegate?.onProgressChanged(newProgress)
    }
}
