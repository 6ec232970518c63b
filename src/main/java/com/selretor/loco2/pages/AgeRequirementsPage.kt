/*
 * Shows the age-requirements content as a dismissible web overlay, loading the "age-requirements"
 * path under the app's root URI; the nested Route builds it during navigation.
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

class AgeRequirementsPage(
    globals: Globals,
    activity: MainActivity
): WebPage(globals, activity) {

    override val overlay = Overlay.AGE_REQUIREMENTS
    override val title = activity.getString(R.string.page_title_age_requirements)
    override val showsDismissButton = true

    /**
     * Evaluated once at construction, so later changes to rootUri don't reach an existing page.
     */
    override val uri: Uri = globals.rootUri.appendingPath("age-requirements")

    class Route: com.selretor.loco2.navigation.Route {
        // Returns a new page on every call.
        override fun buildPage(globals: Globals, activity: MainActivity): Page =
            AgeRequirementsPage(globals, activity)
    }

}
