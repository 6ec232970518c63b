package com.selretor.loco2

import android.content.Context
import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selretor.loco2.debug.DebugEndpoint
import com.selretor.loco2.debug.DebugPreferences
import com.selretor.loco2.extensions.isInternal
import com.selretor.loco2.extensions.pathWithoutLocale
import com.selretor.loco2.extensions.withLocale
import com.selretor.loco2.mpa.MpaRoute
import com.selretor.loco2.navigation.CaptchaRoute
import com.selretor.loco2.navigation.ExternalRoute
import com.selretor.loco2.navigation.NavigationState
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.RouteMatcher
import com.selretor.loco2.pages.AdditionalPaymentPage
import com.selretor.loco2.pages.CurrentTripPage
import com.selretor.loco2.pages.ExternalPaymentPage
import com.selretor.loco2.pages.HelpPage
import com.selretor.loco2.pages.LegalsPage
import com.selretor.loco2.pages.OrderExchangeFinalizePage
import com.selretor.loco2.pages.OrderExchangePage
import com.selretor.loco2.pages.OrderSharePage
import com.selretor.loco2.pages.TrainStopsPage
import com.selretor.loco2.util.LocaleHelper
import com.selretor.loco2.util.Result
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RulesTest : AppTest() {
    private val root = "https://www.travel-shop.example/en"

    private fun match(url: String) = RouteMatcher.match(globals, Uri.parse(url))

    @Test
    fun routeMatcherBranches() {
        assertTrue(match("$root/cdn-cgi/l/chk_captcha") is CaptchaRoute)
        assertTrue(match("$root/admin") is ExternalRoute)
        assertTrue(match("$root/admin/users") is ExternalRoute)
        assertTrue(match("$root/administrators") is MpaRoute)
        (match("$root/additional_payments/ab-12/finalize?cko-session-id=s1") as AdditionalPaymentPage.Route).let {
            assertEquals("ab-12", it.paymentId)
            assertEquals("s1", it.ckoSessionId)
        }
        assertTrue(match("$root/additional_payments/AB") is MpaRoute)
        assertTrue(match("$root/orders/12/share") is OrderSharePage.Route)
        assertEquals(OrderExchangePage.Route::class, match("$root/order_items/3/exchanges/4")!!::class)
        assertTrue(match("$root/order_items/3/exchanges/4/finalize_payment?cko-session-id=s") is OrderExchangeFinalizePage.Route)
        assertTrue(match("$root/order_items/3/exchanges/4/finalize_payment") is MpaRoute)
        assertEquals("$root/stops", (match("https://ticket-shop.example/stops") as TrainStopsPage.Route).uri.toString()
            .replace("ticket-shop.example", "www.travel-shop.example"))
        assertTrue(match("$root/orders/current?current_fare_id=abc") is CurrentTripPage.Route)
        assertTrue(match("$root/ticket-terms-and-conditions") is LegalsPage.Route)
        assertTrue(match("$root/software-acknowledgements") is LegalsPage.Route)
        assertEquals("$root/trains", (match("$root/trains") as MpaRoute).url)

        // outside the roots
        assertTrue(match("https://help.brand-two.co.uk.example/a") is HelpPage.Route)
        assertTrue(match("https://secure.checkout.com/3ds") is ExternalPaymentPage.Route)
        assertTrue(match("https://www.travel-shop.example:8443/en/legals") is ExternalRoute)
        assertTrue(match("mailto:help@travel-shop.example") is ExternalRoute)
        assertNull(match("ftp://files.example/timetable"))
    }

    @Test
    fun localeRules() {
        assertEquals("$root/trains", Uri.parse("https://www.travel-shop.example/fr/trains").withLocale().toString())
        assertEquals("$root/trains", Uri.parse("https://www.travel-shop.example/trains").withLocale().toString())
        assertEquals(root, Uri.parse("https://www.travel-shop.example/").withLocale().toString())
        assertEquals("/", Uri.parse(root).pathWithoutLocale)
        assertEquals("/a b", Uri.parse("https://www.travel-shop.example/en-gb/a%20b").pathWithoutLocale)
        assertEquals("/english/a", Uri.parse("https://www.travel-shop.example/english/a").pathWithoutLocale)
        assertFalse(Uri.parse("https://www.travel-shop.example:443/").isInternal(globals.config.allowedRootUris))

        val expected = mapOf("fr-CA" to ("fr-ca" to "com"), "de-AT" to ("de" to "de"), "ja-JP" to ("en" to "co.uk"))
        for ((tag, locale) in expected) {
            Locale.setDefault(Locale.forLanguageTag(tag))
            assertEquals(locale, LocaleHelper.getBackendLocale() to LocaleHelper.getHelpDomainSuffix())
        }
    }

    @Test
    fun savedStateWithMissingOrUnknownEntries() {
        val activity = launch().get()
        val json = JsonParser.parseString(
            """{"page":{"class":"com.selretor.loco2.pages.Unknown"},"overlays":[
                {"class":"com.selretor.loco2.pages.LegalsPage","uri":"$root/legals"},
                {"class":"com.selretor.loco2.pages.HelpPage"},
                {"class":"com.selretor.loco2.pages.CurrentTripPage"}]}"""
        )
        val state = NavigationState.deserialize(globals, activity, json)!!
        assertNull(state.mainPage)
        assertEquals(listOf(LegalsPage::class), state.overlayPages.map { it::class })
        assertNull(NavigationState.deserialize(globals, activity, JsonArray()))
        assertTrue(NavigationState.deserialize(globals, activity, JsonObject())!!.overlayPages.isEmpty())

        val trip = Page.deserialize(globals, activity, JsonParser.parseString("""{"class":"${CurrentTripPage::class.java.name}"}"""))
        assertEquals("$root/orders/current", (trip as CurrentTripPage).uri.toString())
        assertNull(Page.deserialize(globals, activity, JsonParser.parseString("""{"uri":"$root/legals"}""")))
    }

    @Test
    fun debugPreferencesFallBack() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = DebugPreferences(context, Uri.parse("https://www.travel-shop.example/"))
        assertEquals(DebugEndpoint.PRODUCTION, preferences.endpoint)
        assertEquals("https://www.travel-shop.example/", preferences.rootUri.toString())

        context.getSharedPreferences("debug", Context.MODE_PRIVATE).edit().putString("endpoint", "QA").commit()
        assertEquals(DebugEndpoint.PRODUCTION, preferences.endpoint)
        preferences.endpoint = DebugEndpoint.STAGING
        assertEquals("https://staging.travel-shop.example/en", globals.rootUri.toString())
    }

    @Test
    fun restClientFailures() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(404))
        val answers = mutableListOf<Any?>()
        val client = globals.restClient
        client.downloadString(Uri.parse(server.url("/a").toString())) { success, text -> answers.add(success to text) }
        waitFor { answers.size == 1 }
        client.downloadData(Uri.parse(server.url("/b").toString()), null) { answers.add((it as Result.Err).exception.message) }
        waitFor { answers.size == 2 }
        server.shutdown()
        client.postData(Uri.parse(server.url("/c").toString()), hashMapOf("k" to "v")) { success, data -> answers.add(success to data) }
        waitFor { answers.size == 3 }
        assertEquals(listOf(false to null, "Download failed", false to null), answers)
    }
}
