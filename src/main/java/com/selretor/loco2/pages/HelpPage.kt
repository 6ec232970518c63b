/*
 * Shows the help site in a web page and keeps its current address in uri. A HelpPage.Route that
 * reaches decideNavigationPolicy replaces uri and is allowed. serialize writes that address under
 * "uri" so deserialize can rebuild the page from JSON, and deserialize returns null when the key
 * is absent or does not convert.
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
import com.selretor.loco2.util.LocaleHelper
import com.selretor.loco2.web_view.WebNavigationPolicy

class HelpPage(globals: Globals, activity: MainActivity, _uri: Uri? = null) : WebPage(globals, activity) {
	override val overlay = Overlay.HELP
	override val showsWebBackButton = true
	override val showsDismissButton = true
	override val progressBarEnabled = true
	override val title = activity.getString(R.string.page_title_help)

	// Without an explicit URI, the localised help site root is used.
	override var uri: Uri = _uri ?: Uri.parse("https://${activity.getString(R.string.url_prefix_help)
		}.raileurope.${LocaleHelper.getHelpDomainSuffix()}/")

	/**
	 * The unqualified Route here resolves to the nested HelpPage.Route, so only routes built by
	 * this class update uri; routes of other pages fall through to the else branch.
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
		override fun buildPage(globals: Globals, activity: MainActivity): Page = HelpPage(globals, activity, uri)
	}

	companion object {
		@JvmStatic
		@Suppress("unused")
		fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
			// The elvis return leaves deserialize with null before any page is constructed, so the
			// default help address is never used as a fallback.
			return HelpPage(globals, activity,
				json.get("uri")?.safeString?.toUri() ?: return null)
		}
	}
}
