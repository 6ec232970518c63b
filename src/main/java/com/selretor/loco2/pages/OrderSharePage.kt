/*
 * Shows the share view of an order in a web page; OrderSharePage.Route carries the order id and
 * builds the page on demand.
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

class OrderSharePage(globals: Globals, activity: MainActivity, orderId: Int) : WebPage(globals, activity) {
	/**
	 * Order 7 yields segments orders, 7, share after rootUri; the value is fixed at construction.
	 */
	override val uri: Uri = globals.rootUri
		.appendingPath("orders")
		.appendingPath("$orderId")
		.appendingPath("share")

	override val overlay = Overlay.ORDER_SHARE
	override val showsDismissButton = true
	override val title = activity.getString(R.string.page_title_order_share)

	/**
	 * Route holds only the id, so each buildPage call creates a fresh page.
	 */
	class Route(private val orderId: Int) : com.selretor.loco2.navigation.Route {
		override fun buildPage(globals: Globals, activity: MainActivity): Page = OrderSharePage(globals, activity, orderId)
	}
}
