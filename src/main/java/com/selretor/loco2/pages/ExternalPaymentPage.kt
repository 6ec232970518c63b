/*
 * Web page for an external payment flow, opened in its own overlay with a progress bar and a web
 * back button, and without a dismiss button. Its uri is a mutable field that starts as the given
 * address, or a fixed fallback when none is passed. A Route of this class's type replaces that
 * field in place. deserialize returns null unless a uri string is present and toUri turns it into
 * a Uri.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.extensions.toUri
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.web_view.WebNavigationPolicy
import kotlin.jvm.JvmStatic

class ExternalPaymentPage(
    globals: Globals,
    activity: MainActivity,
    uri: Uri? = null
): WebPage(globals, activity) {
    companion object {
        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            val uriSerialized = json.get("uri")
            uriSerialized?.safeString?.let { uriString ->
                uriString.toUri()?.let {
                    return ExternalPaymentPage(
                        globals,
                        activity,
                        it
                    )
                }
            }

            return null
        }
    }

    override val overlay = Overlay.EXTERNAL_PAYMENT
    /**
     * An empty title does not equal the image-title string, so the bar shows an empty text title.
     */
    override val title = ""
    override val showsWebBackButton = true
    override val progressBarEnabled = true
    /**
     * Assigned again by decideNavigationPolicy; the web view only loads the value it holds when
     * the controller is built.
     */
    override var uri: Uri = uri ?: Uri.parse("https://api.checkout.com/")
    override val showsDismissButton = false

    override fun decideNavigationPolicy(url: Uri, route: com.selretor.loco2.navigation.Route?): WebNavigationPolicy? {
        (route as? Route)?.let {
            // Saved before allowing, so serialize records the address the page moved to.
            uri = it.uri
            return WebNavigationPolicy.ALLOW
        }

        return super.decideNavigationPolicy(url, route)
    }

    override fun serialize(): JsonObject {
        return super.serialize().also {
            // Written as a string so deserialize can parse it back through toUri.
            it.addProperty("uri", uri.toString())
        }
    }

    class Route(
        val uri: Uri
    ): com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page {
            return ExternalPaymentPage(globals, activity, uri)
        }

    }
}
