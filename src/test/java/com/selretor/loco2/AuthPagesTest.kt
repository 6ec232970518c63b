package com.selretor.loco2

import android.net.Uri
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.Route
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.pages.AccountConfirmationPage
import com.selretor.loco2.pages.AgeRequirementsPage
import com.selretor.loco2.pages.LoginPage
import com.selretor.loco2.pages.ProviderAuthPage
import com.selretor.loco2.pages.ResetPasswordConfirmPage
import com.selretor.loco2.pages.ResetPasswordRequestPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthPagesTest : AppTest() {
    @Test
    fun eachAuthPageBuildsRestoresAndLoadsItsUrl() {
        val activity = launch().get()
        val root = "https://www.travel-shop.example/en"
        val pages = listOf<Pair<Route, String>>(
            LoginPage.Route("/orders") to "$root/account?return_to=%2Forders",
            AccountConfirmationPage.Route("c0nf1rm") to "$root/account/confirm/c0nf1rm",
            ResetPasswordRequestPage.Route() to "$root/account/password_resets/new",
            ResetPasswordConfirmPage.Route("r3set") to "$root/account/password_resets/edit?reset_password_token=r3set",
            ProviderAuthPage.TwitterRegistrationRoute() to "$root/account/twitter_registrations/new",
            ProviderAuthPage.Route(ProviderAuthPage.Provider.FACEBOOK, Uri.parse("https://www.facebook.com/dialog")) to
                "https://www.facebook.com/dialog",
            AgeRequirementsPage.Route() to "$root/age-requirements"
        )
        for ((route, url) in pages) {
            navigation.requestPage(route.buildPage(globals, activity)!!)
            assertEquals(url, loadedUrl(webViewOf(navigation.currentPage)))

            val restored = Page.deserialize(globals, activity, navigation.currentPage!!.serialize()) as WebPage
            assertEquals(url, restored.uri.toString())
        }
    }

    @Test
    fun backOnResetAndProviderPagesOpensLogin() {
        val activity = launch().get()
        for (route in listOf(ResetPasswordRequestPage.Route(), ProviderAuthPage.TwitterRegistrationRoute())) {
            navigation.requestPage(route.buildPage(globals, activity)!!)
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(navigation.currentPage is LoginPage)
            assertEquals("https://www.travel-shop.example/en/account", loadedUrl(webViewOf(navigation.currentPage)))
        }
    }
}
