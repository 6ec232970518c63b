/*
 * Builds the exchange payment finalisation page, reusing the order exchange page's overlay,
 * dismiss button and title and replacing only its address.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.withParam
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Page

class OrderExchangeFinalizePage(
	globals: Globals,
	activity: MainActivity,
	orderItemId: Int,
	exchangeId: Int,
	ckoSessionId: String
) : OrderExchangePage(globals, activity, orderItemId, exchangeId) {

	/**
	 * Overrides the base address, so ids 12 and 34 with session abc give segments order_items, 12,
	 * exchanges, 34, finalize_payment after rootUri, plus cko-session-id=abc as a query parameter.
	 */
	override val uri: Uri = globals.rootUri
		.appendingPath("order_items")
		.appendingPath("$orderItemId")
		.appendingPath("exchanges")
		.appendingPath("$exchangeId")
		.appendingPath("finalize_payment")
		.withParam("cko-session-id", ckoSessionId)

	class Route(
		private val orderItemId: Int,
		private val exchangeId: Int,
		private val ckoSessionId: String
	) : com.selretor.loco2.navigation.Route {

		override fun buildPage(globals: Globals, activity: MainActivity): Page {
			return OrderExchangeFinalizePage(globals, activity, orderItemId, exchangeId, ckoSessionId)
		}

	}

}
