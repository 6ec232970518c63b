/*
 * Names SPA paths and turns each one into an SpaPage titled "Loco2".
 */
package com.selretor.loco2.spa

import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.Route

class SpaRoute(val url: String) : Route {
    companion object {
        val home = SpaRoute("/")
        val accountRoot = SpaRoute("/account")
        val basket = SpaRoute("/basket")

        /**
         * For example, order(42) gives the path /orders/42.
         */
        fun order(id: Int) = SpaRoute("/orders/$id")
        /**
         * Any path can be passed, and /discover is the default.
         */
        fun discover(url: String = "/discover") = SpaRoute(url)
    }

    /**
     * Each call builds a new page object.
     */
    override fun buildPage(globals: Globals, activity: MainActivity): Page {
        return SpaPage(globals, activity, url, "Loco2")
    }
}
