// Stand-in for Braintree's PopupBridge (a payment service): told of each popup URL the page opens.
package com.braintreepayments.popupbridge

interface PopupBridgeNavigationListener {
    fun onUrlOpened(url: String)
}
