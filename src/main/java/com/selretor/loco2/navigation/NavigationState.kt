/*
 * Holds the navigation stack (one main page plus ordered overlay pages, the last of which is
 * current) and converts it to and from JSON. serialize writes each page's own JSON under "page"
 * and "overlays". deserialize rebuilds pages through Page.deserialize and keeps only the overlays
 * before the first one that fails. default starts from the home route's page with no overlays.
 */
package com.selretor.loco2.navigation

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selretor.loco2.extensions.safeArray
import com.selretor.loco2.extensions.safeObject
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.mpa.MpaRoute

class NavigationState {
    var mainPage: Page? = null
    var overlayPages = ArrayList<Page>()

    val currentPage : Page?
        get() =
            if (overlayPages.size > 0) overlayPages.last()
            else mainPage

    fun serialize(): JsonObject {
        val overlaysArray = JsonArray()
        overlayPages.forEach {
            overlaysArray.add(it.serialize())
        }

        return JsonObject().apply {
            add("overlays", overlaysArray)
            // A null main page leaves out the "page" key, which deserialize reads back as a null
            // main page.
            mainPage?.serialize()?.also { add("page", it) }
        }
    }

    companion object {
        fun deserialize(
            globals: Globals,
            activity: MainActivity,
            json: JsonElement): NavigationState? {
                // Only non-object input yields null; a missing or unrestorable main page still
                // gives a state whose main page is null.
                val rootObject = json.safeObject ?: return null

                val state = NavigationState()
                state.mainPage = rootObject["page"]
                    ?.safeObject
                    ?.let {
                        Page.deserialize(globals, activity, it)
                    }

                val overlayPages = ArrayList<Page>()
                rootObject["overlays"]
                    ?.safeArray
                    ?.let { array ->
                        // Stop at the first overlay that can't be restored
                        for (element in array) {
                            val obj = element.safeObject ?: break
                            val page = Page.deserialize(globals, activity, obj) ?: break
                            overlayPages.add(page)
                        }
                    }
                state.overlayPages = overlayPages

                return state
            }

        fun default(globals: Globals, activity: MainActivity): NavigationState {
            val state = NavigationState()
            state.mainPage = MpaRoute.home.buildPage(globals, activity)
            return state
        }
    }
}
