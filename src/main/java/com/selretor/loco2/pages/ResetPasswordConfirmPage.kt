/*
 * Shows the form for choosing a new password after a reset, identified by the reset token. The
 * token goes into the URI as a query parameter, serialize saves it and deserialize restores it,
 * and Route builds the page from it. Back returns to login rather than to the previous page.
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

class ResetPasswordConfirmPage(
    globals: Globals,
    activity: MainActivity,
    private val token: String
) : WebPage(globals, activity) {

    class Route(private val token: String) : com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page =
            ResetPasswordConfirmPage(globals, activity, token)
    }

    /**
     * Fixed at construction: account/password_resets/edit with the token as a query parameter, so
     * token "t1" gives reset_password_token=t1.
     */
    override val uri: Uri = globals.rootUri
        .appendingPath("account")
        .appendingPath("password_resets")
        .appendingPath("edit")
        .withParam("reset_password_token", token)
    override val overlay: Overlay = Overlay.AUTH
    override val title: String = activity.getString(R.string.page_title_reset_password_confirm)
    override val showsBackButton: Boolean = true
    override val showsDismissButton: Boolean = true

    override fun serialize(): JsonObject {
        val json = super.serialize()
        json.addProperty("token", token)
        return json
    }

    override fun handleBackButton(): Boolean {
        // Replaces this flow with a fresh LoginPage. It returns true whether or not a navigation
        // manager is current.
        globals.currentNavigationManager?.requestPage(LoginPage(globals, activity))
        return true
    }

    companion object {

        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            // A missing token, or one safeString gives null for, means nothing is restored.
            json["token"]?.safeString?.let { return ResetPasswordConfirmPage(globals, activity, it) }
            return null
        }
    }
}
