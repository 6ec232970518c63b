/*
 * Describes the account confirmation screen as a web page in the auth overlay, identified by a
 * confirmation token. The token is its only page-specific state: it forms the last path segment of
 * the URI, serialize writes it and deserialize reads it back, and Route rebuilds the page from it.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage

class AccountConfirmationPage(
    globals: Globals,
    activity: MainActivity,
    private val token: String
) : WebPage(globals, activity) {

    class Route(private val token: String) : com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page =
            AccountConfirmationPage(globals, activity, token)
    }

    /**
     * Fixed at construction: for token "abc" the path ends in account/confirm/abc under the root
     * URI.
     */
    override val uri: Uri = globals.rootUri.appendingPath("account").appendingPath("confirm").appendingPath(token)
    override val overlay: Overlay = Overlay.AUTH
    override val title: String = activity.getString(R.string.page_title_account_confirmation)
    override val showsDismissButton: Boolean = true

    override fun serialize(): JsonObject {
        val json = super.serialize()
        json.addProperty("token", token)
        return json
    }

    companion object {

        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            // When the "token" entry is absent or safeString gives null for it, no page is
            // restored and null is returned.
            json["token"]?.safeString?.let { return AccountConfirmationPage(globals, activity, it) }
            return null
        }
    }
}
