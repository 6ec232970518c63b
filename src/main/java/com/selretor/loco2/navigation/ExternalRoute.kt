package com.selretor.loco2.navigation

import android.net.Uri
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity

/**
 * A link for the external browser: it builds no page, and NavigationManager opens the uri there.
 */
class ExternalRoute(val uri: Uri) : Route {
    override fun buildPage(globals: Globals, activity: MainActivity): Page? = null
}
