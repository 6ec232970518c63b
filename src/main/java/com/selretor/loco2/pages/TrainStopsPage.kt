/*
 * Shows the stops of a train in a web page at an address the caller supplies. serialize writes
 * that address under "uri" and deserialize rebuilds the page from it.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.extensions.toUri
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage

/**
 * uri is a val, so unlike the help and legals pages it cannot be replaced after construction.
 */
class TrainStopsPage(globals: Globals, activity: MainActivity, override val uri: Uri) : WebPage(globals, activity) {
	override val overlay = Overlay.TRAIN_STOPS
	override val showsDismissButton = true
	override val title = activity.getString(R.string.page_title_train_stops)

	override fun serialize(): JsonObject = super.serialize().also {
		it.addProperty("uri", uri.toString())
	}

	class Route(val uri: Uri) : com.selretor.loco2.navigation.Route {
		override fun buildPage(globals: Globals, activity: MainActivity): Page = TrainStopsPage(globals, activity, uri)
	}

	companion object {
		@JvmStatic
		@Suppress("unused")
		fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
			// Returns null when "uri" is absent or cannot be converted.
			return TrainStopsPage(globals, activity,
				json.get("uri")?.safeString?.toUri() ?: return null)
		}
	}
}
