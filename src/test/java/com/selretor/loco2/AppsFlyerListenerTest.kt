package com.selretor.loco2

import com.selretor.loco2.AppTest.Companion.recordLogs
import com.selretor.loco2.util.AppsFlyerListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import timber.log.Timber

class AppsFlyerListenerTest {
    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun logsEachConversionAndAttributionPair() {
        val logs = recordLogs()
        val listener = AppsFlyerListener()
        listener.onInstallConversionDataLoaded(mutableMapOf("media_source" to "email", "campaign" to "winter"))
        listener.onAppOpenAttribution(mutableMapOf("link" to "https://www.travel-shop.example/en/"))
        listener.onAttributionFailure("offline")

        assertEquals(
            listOf(
                "AppsFlyer install conversion data: media_source - email",
                "AppsFlyer install conversion data: campaign - winter",
                "AppsFlyer attribution data: link - https://www.travel-shop.example/en/",
                "AppsFlyer attribution failure: offline"
            ),
            logs
        )
    }
}
