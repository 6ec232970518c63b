/*
 * Turns a matched URI into a page; null means no in-app page.
 */
package com.selretor.loco2.navigation

import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity

interface Route {
    fun buildPage(
        globals: Globals,
        activity: MainActivity): Page?
}
