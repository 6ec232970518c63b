package com.selretor.loco2

import android.content.Intent
import android.net.Uri
import com.selretor.loco2.mpa.MpaPage
import com.selretor.loco2.pages.LegalsPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationTest : AppTest() {
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    private val currentPage get() = globals.currentNavigationManager!!.currentPage

    @Test
    fun deviceBackClosesTheOverlayThenLeavesTheApp() {
        val activity = launch(link("https://www.travel-shop.example/en/legals")).get()
        assertTrue(currentPage is LegalsPage)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(currentPage is MpaPage)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedActivityKeepsItsOverlay() {
        val controller = launch(link("https://www.travel-shop.example/en/privacy-policy"))
        controller.recreate()

        val page = currentPage as LegalsPage
        assertEquals("https://www.travel-shop.example/en/privacy-policy", page.uri.toString())
    }
}
