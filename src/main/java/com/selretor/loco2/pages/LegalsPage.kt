/*
 * Shows the legal notices in a web page whose address defaults to rootUri with the legals path
 * appended. A LegalsPage.Route seen by decideNavigationPolicy overwrites uri, and serialize stores
 * that current address under "uri" for deserialize to read back.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.extensions.toUri
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.web_view.WebNavigationPolicy

class LegalsPage(globals: Globals, activity: MainActivity,
		override var uri: Uri = globals.rootUri.appendingPath("legals")) :
		WebPage(globals, activity) {
	override val overlay = Overlay.LEGALS
	override val showsWebBackButton = true
	override val showsDismissButton = true
	override val progressBarEnabled = true
	override val title = activity.getString(R.string.page_title_legals)

	/**
	 * Only the nested LegalsPage.Route matches is Route; assigning uri before allowing keeps a
	 * later serialize pointing at the routed address.
	 */
	override fun decideNavigationPolicy(url: Uri, route: com.selretor.loco2.navigation.Route?): WebNavigationPolicy? = when (route) {
		is Route -> {
			this.uri = route.uri

			// Ok to load this URL in the web view.
			WebNavigationPolicy.ALLOW
		}

		// Let the base implementation decide everything else.
		else -> super.decideNavigationPolicy(url, route)
	}

	override fun serialize(): JsonObject = super.serialize().also {
		it.addProperty("uri", uri.toString())
	}

	class Route(val uri: Uri) : com.selretor.loco2.navigation.Route {
		override fun buildPage(globals: Globals, activity: MainActivity): Page = LegalsPage(globals, activity, uri)
	}

	companion object {
		@JvmStatic
		@Suppress("unused")
		fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
			// A missing or unconvertible "uri" value makes the whole result null rather than
			// falling back to the default legals address.
			return LegalsPage(globals, activity,
				json.get("uri")?.safeString?.toUri() ?: return null)
		}
	}
}
