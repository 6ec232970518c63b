// Stand-in for Braintree's PopupBridge (a payment service): the page's
// window.popupBridge.open(url) reaches the navigation listener; no popup is shown.
package com.braintreepayments.popupbridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class PopupBridge private constructor(private val activity: AppCompatActivity) {
    private var navigationListener: PopupBridgeNavigationListener? = null

    fun setNavigationListener(listener: PopupBridgeNavigationListener?) {
        navigationListener = listener
    }

    @JavascriptInterface
    fun open(url: String) {
        activity.runOnUiThread { navigationListener?.onUrlOpened(url) }
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: AppCompatActivity, webView: WebView): PopupBridge =
            PopupBridge(activity).also { webView.addJavascriptInterface(it, "popupBridge") }
    }
}
