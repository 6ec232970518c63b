/*
 * Shows debug settings as an overlay. Both exits, the close button and the back button, run
 * dismissPage, which lets the view controller save the user's choices before the current
 * navigation manager removes the overlay.
 */
package com.selretor.loco2.debug

import com.google.gson.JsonObject
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation_bar.NavigationBarController

class DebugPage(val globals: Globals, val activity: MainActivity) : Page {
    override val overlay = Overlay.DEBUG
    override val pageViewController: DebugViewController = DebugViewController(globals, activity)

    override val navigationBarController: NavigationBarController
        get() {
            // A fresh controller is built every time this property is read.
            val controller = NavigationBarController(globals, activity)
            controller.title = "Debug settings"
            controller.addCloseButton { dismissPage() }
            return controller
        }

    companion object {
        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            // Returns null for any JSON, so this page is never rebuilt from saved state.
            return null
        }
    }

    override fun handleBackButton(): Boolean {
        // the back button dismisses the overlay
        dismissPage()
        return true
    }

    private fun dismissPage() {
        pageViewController.onClose()
        globals.currentNavigationManager?.dismissOverlay()
    }
}
