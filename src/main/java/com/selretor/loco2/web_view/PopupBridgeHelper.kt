/*
 * Hooks a PopupBridge into a WebView and, for each URL the bridge opens that has a non-empty token
 * query parameter, passes the token to the PayPal data collector and logs the client metadata id
 * it returns.
 */
package com.selretor.loco2.web_view

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.braintreepayments.popupbridge.PopupBridge
import com.braintreepayments.popupbridge.PopupBridgeNavigationListener
import com.paypal.android.sdk.data.collector.PayPalDataCollector
import timber.log.Timber

class PopupBridgeHelper(val activity: Activity) : PopupBridgeNavigationListener {
    private var popupBridge: PopupBridge? = null

    fun setup(webView: WebView) {
        // The activity given to the constructor must be an AppCompatActivity or this cast throws;
        // setup must run before any onUrlOpened calls can arrive.
        popupBridge = PopupBridge.newInstance(activity as AppCompatActivity, webView)
        popupBridge?.setNavigationListener(this)
    }

    override fun onUrlOpened(url: String) {
        val uri = Uri.parse(url)

        val token = uri.getQueryParameter("token")
        if (TextUtils.isEmpty(token)) {
            return
        }

        val clientMetadataId = PayPalDataCollector.getClientMetadataId(activity, token)
        Timber.d("PayPal data collector result: %s", clientMetadataId)
    }
}
