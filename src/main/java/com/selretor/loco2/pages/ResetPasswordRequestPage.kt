/*
 * Shows the form for requesting a password reset in the auth overlay, at
 * account/password_resets/new under the root URI. It holds no state beyond globals and activity,
 * so its Route takes no arguments.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage

class ResetPasswordRequestPage(
    globals: Globals,
    activity: MainActivity
) : WebPage(globals, activity) {

    class Route : com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page =
            ResetPasswordRequestPage(globals, activity)
    }

    override val uri: Uri = globals.rootUri
        .appendingPath("account")
        .appendingPath("password_resets")
        .appendingPath("new")
    override val overlay: Overlay = Overlay.AUTH
    override val title: String = activity.getString(R.string.page_title_reset_password_request)
    override val showsBackButton: Boolean = true
    override val showsDismissButton: Boolean = true

    override fun handleBackButton(): Boolean {
        // Back leads to a new LoginPage instead of the previous page. It returns true even when no
        // navigation manager is current.
        globals.currentNavigationManager?.requestPage(LoginPage(globals, activity))
        return true
    }
}
