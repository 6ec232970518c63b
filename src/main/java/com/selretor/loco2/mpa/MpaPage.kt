/*
 * Describes a page shown by the activity's shared MPA web view, with no navigation bar. Reading
 * pageViewController asks that controller to reload, then returns it.
 */
package com.selretor.loco2.mpa

import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation_bar.NavigationBarController

class MpaPage(
    val globals: Globals,
    val activity: MainActivity,
    val url: String,
    val title: String,
    override val overlay: Overlay? = null,
) : Page {
    override val navigationBarController: NavigationBarController? = null

    override val pageViewController: MpaViewController
        get() {
            val viewController = activity.mpaViewController
            // Runs on every read of this property, so each access starts a fresh load of the root
            // URL.
            viewController.requestPage()
            return viewController
        }
}
