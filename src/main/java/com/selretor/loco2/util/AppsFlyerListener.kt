/*
 * Writes each attribution key-value pair or failure message that the AppsFlyer SDK hands to its
 * conversion callbacks to Timber at debug level; it stores and returns nothing.
 */
package com.selretor.loco2.util

import com.appsflyer.AppsFlyerConversionListener
import timber.log.Timber

/**
 * AppsFlyer Conversion Listener
 * Logs install conversion and app open attribution data
 */
class AppsFlyerListener : AppsFlyerConversionListener {
    override fun onInstallConversionDataLoaded(data: MutableMap<String, String>) {
        // Each map entry gets its own log line, so an empty map logs nothing.
        for (attr in data) {
            Timber.d("AppsFlyer install conversion data: %s - %s", attr.key, attr.value)
        }
    }
    
    override fun onInstallConversionFailure(message: String) {
        Timber.d("AppsFlyer install conversion failure: %s", message)
    }
    
    override fun onAppOpenAttribution(data: MutableMap<String, String>) {
        // Logged the same way as install data, with a different prefix.
        for (attr in data) {
            Timber.d("AppsFlyer attribution data: %s - %s", attr.key, attr.value)
        }
    }
    
    override fun onAttributionFailure(message: String) {
        Timber.d("AppsFlyer attribution failure: %s", message)
    }
}
