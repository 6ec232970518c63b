/*
 * Describes the login screen as an auth-overlay web page that can carry an optional return
 * destination. The destination becomes a query parameter on the URI, serialize stores it under the
 * same "return_to" key, and deserialize restores it. Other pages in this package send back-button
 * presses here with no destination.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.extensions.withParam
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage

/**
 * @param returnTo the destination to which the user should be directed after a successful login.
 */
class LoginPage(
    globals: Globals,
    activity: MainActivity,
    private val returnTo: String? = null
) : WebPage(globals, activity) {

    class Route(private val returnTo: String?) : com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page =
            LoginPage(globals, activity, returnTo)
    }

    /**
     * A getter, so the URI is rebuilt on every read. With no returnTo it is just root/account;
     * with returnTo "x" a return_to=x query parameter is added.
     */
    override val uri: Uri
        get() = globals.rootUri.appendingPath("account").let {
            returnTo?.let { target -> it.withParam("return_to", target) } ?: it
        }
    override val overlay: Overlay = Overlay.AUTH
    override val title: String = activity.getString(R.string.page_title_login)
    override val showsDismissButton: Boolean = true

    override fun serialize(): JsonObject {
        val json = super.serialize()
        json.addProperty("return_to", returnTo)
        return json
    }

    companion object {

        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            val returnTo = json["return_to"]?.safeString
            // This deserializer never returns null: a missing return_to entry still gives a login
            // page, just without a destination.
            return LoginPage(globals, activity, returnTo)
        }
    }
}
