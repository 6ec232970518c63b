/*
 * Exposes pushMessage to page JavaScript and forwards each JSON string to WebMessageHandler on the
 * UI thread, because WebView bridge calls arrive off it.
 */
package com.selretor.loco2.web_view

import android.app.Activity
import android.webkit.JavascriptInterface

class WebJavascriptInterface(private val activity: Activity, private val messageHandler: WebMessageHandler) {
    @JavascriptInterface
    fun pushMessage(jsonString: String) {
        activity.runOnUiThread {
            messageHandler.handleMessage(jsonString)
        }
    }
}
