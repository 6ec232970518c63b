// Stand-in for the listener interface of the AppsFlyer ad-attribution SDK (not served).
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onInstallConversionDataLoaded(data: MutableMap<String, String>)
    fun onInstallConversionFailure(message: String)
    fun onAppOpenAttribution(data: MutableMap<String, String>)
    fun onAttributionFailure(message: String)
}
