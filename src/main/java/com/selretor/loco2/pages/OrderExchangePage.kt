/*
 * Shows one exchange of an order item in a web page. The class is open so the finalisation page
 * can inherit its overlay, dismiss button and title while supplying its own address.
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

open class OrderExchangePage(globals: Globals, activity: MainActivity, orderItemId: Int, exchangeId: Int) :
		WebPage(globals, activity) {
	/**
	 * Item 12 and exchange 34 give segments order_items, 12, exchanges, 34 appended to rootUri in
	 * that order.
	 */
	override val uri: Uri = globals.rootUri
		.appendingPath("order_items")
		.appendingPath("$orderItemId")
		.appendingPath("exchanges")
		.appendingPath("$exchangeId")

	override val overlay = Overlay.ORDER_EXCHANGE
	override val showsDismissButton = true
	override val title = activity.getString(R.string.page_title_order_exchange)

	class Route(private val orderItemId: Int, private val exchangeId: Int) :
			com.selretor.loco2.navigation.Route {
		override fun buildPage(globals: Globals, activity: MainActivity): Page = OrderExchangePage(globals, activity, orderItemId, exchangeId)
	}
}
