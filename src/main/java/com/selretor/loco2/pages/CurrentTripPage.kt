/*
 * Overlay page that shows the current orders, optionally narrowed to one fare by id. The fare id
 * is fixed at construction, so uri gives the same result on every read. It is stored under
 * current_fare_id by serialize and read back by deserialize. Route builds the page from the same
 * optional id.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.safeInt
import com.selretor.loco2.extensions.withParam
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage
import kotlin.jvm.JvmStatic

class CurrentTripPage(
    globals: Globals,
    activity: MainActivity,
    private val currentFareId: Int?
): WebPage(globals, activity) {
    companion object {
        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page {
            // This always yields a page. A missing current_fare_id, or one that safeInt cannot
            // read, gives a null fare id.
            val currentFareIdSerialized = json.get("current_fare_id")
            val currentFareId = currentFareIdSerialized?.safeInt

            return CurrentTripPage(
                globals,
                activity,
                currentFareId
            )
        }
    }

    override val overlay = Overlay.CURRENT_TRIP
    override val title = activity.getString(R.string.page_title_current_trip)
    override val showsDismissButton = true

    override val uri: Uri
        get() {
            val uri = globals.rootUri
                .appendingPath(
                    "orders"
                )
                .appendingPath(
                    "current"
                )
            // Example: fare 7 adds current_fare_id=7 to root/orders/current; a null fare id leaves
            // that path as it is.
            currentFareId?.let {
                return uri.withParam("current_fare_id", it)
            }

            return uri
        }

    override fun serialize(): JsonObject {
        return super.serialize().also {
            // Gson records a null fare id as a JSON null, which deserialize turns back into a null
            // id.
            it.addProperty("current_fare_id", currentFareId)
        }
    }

    class Route(
        private val currentFareId: Int?
    ): com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page {
            return CurrentTripPage(globals, activity, currentFareId)
        }
    }
}
