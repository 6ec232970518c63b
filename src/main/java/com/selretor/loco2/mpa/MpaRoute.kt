/*
 * Turns a path into an MpaPage titled "Loco2" for the given activity; home is the route for "/".
 */
package com.selretor.loco2.mpa

import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.Route

class MpaRoute(
    val url: String,
) : Route {
    override fun buildPage(globals: Globals, activity: MainActivity): Page {
        return MpaPage(globals, activity, url, "Loco2")
    }

    companion object {
        val home = MpaRoute("/")
    }
}
