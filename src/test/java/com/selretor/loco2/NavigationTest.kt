package com.selretor.loco2

import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.mpa.MpaPage
import com.selretor.loco2.navigation_bar.NavigationBarController
import com.selretor.loco2.pages.AdditionalPaymentPage
import com.selretor.loco2.pages.CurrentTripPage
import com.selretor.loco2.pages.ExternalPaymentPage
import com.selretor.loco2.pages.HelpPage
import com.selretor.loco2.pages.LegalsPage
import com.selretor.loco2.pages.OrderSharePage
import com.selretor.loco2.pages.TrainStopsPage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NavigationTest : AppTest() {
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    private fun MainActivity.bar(id: Int): View = findViewById<View>(R.id.toolbar_container).findViewById(id)

    private fun click(webView: WebView, url: String): Boolean =
        @Suppress("DEPRECATION") shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

    @Test
    fun deepLinkOpensTheCurrentTripOverlay() {
        val activity = launch(link("https://www.travel-shop.example/en/orders/current?current_fare_id=7")).get()

        val page = navigation.currentPage as CurrentTripPage
        assertEquals("https://www.travel-shop.example/en/orders/current?current_fare_id=7", loadedUrl(webViewOf(page)))
        assertEquals("Current Trip", (activity.bar(R.id.title_text_view) as TextView).text)
        assertEquals(View.VISIBLE, activity.bar(R.id.close_button).visibility)
    }

    @Test
    fun linkToAnotherHostOpensNothing() {
        launch(link("https://elsewhere.example/en/orders/current"))
        assertTrue(navigation.currentPage is MpaPage)
    }

    @Test
    fun linksInsideAnOverlayPage() {
        val activity = launch(link("https://www.travel-shop.example/en/legals")).get()
        val legals = navigation.currentPage as LegalsPage
        val webView = webViewOf(legals)

        // the page's own route stays in place and becomes its uri
        assertFalse(click(webView, "https://www.travel-shop.example/en/cookie-policy"))
        assertEquals("https://www.travel-shop.example/en/cookie-policy", legals.uri.toString())
        assertFalse(click(webView, "https://www.travel-shop.example/en/cdn-cgi/l/chk_captcha"))
        assertSame(legals, navigation.currentPage)

        assertTrue(click(webView, "https://www.travel-shop.example/en/admin/orders"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.travel-shop.example/en/admin/orders", browser.dataString)

        assertTrue(click(webView, "https://www.travel-shop.example/en/orders/12/share"))
        assertTrue(navigation.currentPage is OrderSharePage)
        assertTrue(click(webViewOf(navigation.currentPage), "https://help.brand-one.example/articles/1"))
        assertEquals("https://help.brand-one.example/articles/1", (navigation.currentPage as HelpPage).uri.toString())
        assertTrue(click(webViewOf(navigation.currentPage), "https://pay.checkout.com/3ds"))
        assertTrue(navigation.currentPage is ExternalPaymentPage)
        assertEquals(listOf(LegalsPage::class, OrderSharePage::class, HelpPage::class, ExternalPaymentPage::class),
            navigation.state.overlayPages.map { it::class })
    }

    @Test
    fun navigationBarButtonsAndLogo() {
        val activity = launch(link("https://www.travel-shop.example/en/legals")).get()
        val webView = webViewOf(navigation.currentPage)
        assertEquals(View.GONE, activity.bar(R.id.back_button).visibility)

        // back goes through the web history once the page has some
        shadowOf(webView).setCanGoBack(true)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://www.travel-shop.example/en/cookie-policy")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertEquals(View.VISIBLE, activity.bar(R.id.back_button).visibility)
        activity.bar(R.id.back_button).performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        activity.bar(R.id.close_button).performClick()
        assertTrue(navigation.currentPage is MpaPage)

        val bar = NavigationBarController(globals, activity)
        bar.addHelpButton()
        bar.view.findViewById<View>(R.id.help_button).performClick()
        assertTrue(navigation.currentPage is HelpPage)
        assertEquals("https://help.raileurope.co.uk/", loadedUrl(webViewOf(navigation.currentPage)))

        bar.title = NavigationBarController.TITLE_LOCO2
        assertEquals(View.VISIBLE, bar.view.findViewById<View>(R.id.title_image_view).visibility)
        assertEquals(View.GONE, bar.view.findViewById<View>(R.id.title_text_view).visibility)
    }

    @Test
    fun deviceBackClosesTheOverlayThenLeavesTheApp() {
        val activity = launch(link("https://www.travel-shop.example/en/legals")).get()
        assertTrue(navigation.currentPage is LegalsPage)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(navigation.currentPage is MpaPage)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedActivityKeepsItsOverlays() {
        val controller = launch(link("https://www.travel-shop.example/en/cookie-policy"))
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/orders/current?current_fare_id=88"), null)
        controller.recreate()

        // the launch link is not opened again over the restored pages
        val (legals, trip) = navigation.state.overlayPages
        assertEquals("https://www.travel-shop.example/en/cookie-policy", (legals as LegalsPage).uri.toString())
        assertEquals("https://www.travel-shop.example/en/orders/current?current_fare_id=88", loadedUrl(webViewOf(trip as CurrentTripPage)))
        assertSame(trip, navigation.currentPage)
    }

    @Test
    fun additionalPaymentIsRestoredBeforeAndAfterItsSession() {
        val controller = launch(link("https://www.travel-shop.example/en/additional_payments/42"))
        controller.recreate()
        val page = navigation.currentPage as AdditionalPaymentPage

        // the checkout's return carries the session, which the page keeps for its finalize step
        assertFalse(click(webViewOf(page), "https://www.travel-shop.example/en/additional_payments/42/finalize?cko-session-id=abc"))
        controller.recreate()
        assertEquals("https://www.travel-shop.example/en/additional_payments/42/finalize?cko-session-id=abc",
            (navigation.currentPage as AdditionalPaymentPage).uri.toString())
    }

    @Test
    fun lowMemoryUnloadsTheOverlaysUnderTheCurrentOne() {
        val activity = launch(link("https://www.travel-shop.example/en/legals")).get()
        val legals = navigation.currentPage!!
        val legalsController = legals.pageViewController
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/stops"), legals)
        val stops = navigation.currentPage as TrainStopsPage
        val stopsController = stops.pageViewController

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
        assertSame(legalsController, legals.pageViewController)

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertNotSame(legalsController, legals.pageViewController)
        assertSame(stopsController, stops.pageViewController)
    }

    @Test
    fun overlayStackHoldsOneOfEachKind() {
        launch(link("https://www.travel-shop.example/en/legals"))
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/stops"), null)
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/orders/current"), null)

        // requesting a kind again drops what is above it
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/stops?from=1"), null)
        assertEquals(listOf(LegalsPage::class, TrainStopsPage::class), navigation.state.overlayPages.map { it::class })
        assertEquals("https://www.travel-shop.example/en/stops?from=1", (navigation.currentPage as TrainStopsPage).uri.toString())

        navigation.dismissOverlay()
        assertTrue(navigation.currentPage is LegalsPage)
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/orders/current"), null)
        navigation.requestUri(Uri.parse("https://www.travel-shop.example/en/trains"), null)
        assertTrue(navigation.state.overlayPages.isEmpty())
        assertTrue(navigation.currentPage is MpaPage)
        assertNull(navigation.currentPage!!.overlay)
    }
}
