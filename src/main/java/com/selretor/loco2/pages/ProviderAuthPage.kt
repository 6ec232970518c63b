/*
 * Shows a Facebook or Twitter sign-in flow inside the auth overlay, starting from a URI supplied
 * by the caller or, for Twitter registration, built from the root URI. While it is shown,
 * decideNavigationPolicy keeps provider and callback URLs inside this page and passes every other
 * URL to the base class. Serialize stores the provider identifier and URI, and deserialize matches
 * them back. The back button abandons the flow for a fresh login page.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.pathWithoutLocale
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.web_view.WebNavigationPolicy
import java.util.Locale

class ProviderAuthPage(
    globals: Globals,
    activity: MainActivity,
    private val provider: Provider,
    override val uri: Uri
) : WebPage(globals, activity) {

    class Route(private val provider: Provider, private val uri: Uri) : com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page =
            ProviderAuthPage(globals, activity, provider, uri)
    }

    /**
     * Route to the `account/twitter_registrations/new` page, shown with the Twitter provider.
     */
    class TwitterRegistrationRoute : com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page {
            val uri = globals.rootUri
                .appendingPath("account")
                .appendingPath("twitter_registrations")
                .appendingPath("new")
            return ProviderAuthPage(globals, activity, Provider.TWITTER, uri)
        }
    }

    override val overlay: Overlay = Overlay.AUTH
    /**
     * The when covers both providers with no else branch, so adding a provider means adding a
     * title here.
     */
    override val title: String = when (provider) {
        Provider.FACEBOOK -> activity.getString(R.string.page_title_provider_auth_facebook)
        Provider.TWITTER -> activity.getString(R.string.page_title_provider_auth_twitter)
    }
    override val showsBackButton: Boolean = true
    override val showsDismissButton: Boolean = true

    override fun decideNavigationPolicy(url: Uri, route: com.selretor.loco2.navigation.Route?): WebNavigationPolicy? {
        val host = url.host.orEmpty()
        // Allowed when the route is a ProviderAuthPage.Route, or the URL matches a provider host
        // or callback path. For example, m.facebook.com passes the suffix test, while
        // notfacebook.com fails both host tests and goes to super. Callback paths are compared
        // with pathWithoutLocale.
        val isProviderHost = when (route) {
            is ProviderAuthPage.Route -> true
            else -> false
        } || host == "api.twitter.com" ||
            url.pathWithoutLocale == "/account/auth/twitter/callback" ||
            host == "facebook.com" || host.endsWith(".facebook.com") ||
            url.pathWithoutLocale == "/account/auth/facebook/callback"
        return if (isProviderHost) WebNavigationPolicy.ALLOW else super.decideNavigationPolicy(url, route)
    }

    override fun handleBackButton(): Boolean {
        // Requests a new LoginPage with no return destination instead of going back. It returns
        // true even when no navigation manager is current.
        globals.currentNavigationManager?.requestPage(LoginPage(globals, activity))
        return true
    }

    override fun serialize(): JsonObject {
        val json = super.serialize()
        json.addProperty("provider", provider.identifier)
        json.addProperty("uri", uri.toString())
        return json
    }

    enum class Provider {
        FACEBOOK, TWITTER;

        /**
         * Lower-cased with Locale.ROOT so the value does not change with the device locale:
         * FACEBOOK gives "facebook". Serialize stores this value and deserialize compares against
         * it.
         */
        val identifier: String = name.lowercase(Locale.ROOT)
    }

    companion object {

        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            json["provider"]?.safeString?.let { identifier ->
                val provider = enumValues<ProviderAuthPage.Provider>().find { identifier == it.identifier }
                if (provider != null) {
                    val uri: Uri? = Uri.parse(json["uri"]?.safeString)
                    if (uri != null) {
                        return ProviderAuthPage(globals, activity, provider, uri)
                    }
                }
            }
            return null
        }
    }
}
