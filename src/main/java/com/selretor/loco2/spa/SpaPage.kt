/*
 * Describes a single-page-app page shown through the main activity's shared SPA view controller.
 */
package com.selretor.loco2.spa

import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation_bar.NavigationBarController

class SpaPage(
    val globals: Globals,
    val activity: MainActivity,
    val url: String,
    val title: String,
    override val overlay: Overlay? = null
) : Page {
    override var navigationBarController: NavigationBarController? = null
        private set
    /**
     * Every read asks that single controller to load this page and then returns it, so reading the
     * property is not free of side effects.
     */
    override val pageViewController: SpaViewController
        get() {
            val vc = activity.spaViewController
            vc.requestPage(this)
            return vc
        }
}
