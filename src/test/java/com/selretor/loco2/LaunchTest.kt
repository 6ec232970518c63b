package com.selretor.loco2

import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : AppTest() {
    @Test
    fun homePageLoadsTheRootWithTheLocale() {
        val activity = launch().get()
        assertEquals("https://www.travel-shop.example/en/", loadedUrl(activity.mpaViewController.webView))
    }
}
