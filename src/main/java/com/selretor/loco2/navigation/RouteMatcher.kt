/*
 * Turns a URI into a route. URIs outside the configured internal roots are sorted by host and
 * scheme: help hosts first, then checkout hosts, then http, https and mailto links, which go to
 * the external browser; anything else yields null. Internal URIs are matched on their path with
 * the locale removed, and the first matching rule wins. Any path no rule claims falls back to
 * MpaRoute with the full URI string. The cko-session-id query value is read once and used by the
 * payment routes.
 */
package com.selretor.loco2.navigation

import android.net.Uri
import com.selretor.loco2.R
import com.selretor.loco2.extensions.pathWithoutLocale
import com.selretor.loco2.extensions.isInternal
import com.selretor.loco2.extensions.param
import com.selretor.loco2.extensions.withLocale
import com.selretor.loco2.main.Globals
import com.selretor.loco2.mpa.MpaRoute
import com.selretor.loco2.pages.AdditionalPaymentPage
import com.selretor.loco2.pages.CurrentTripPage
import com.selretor.loco2.pages.ExternalPaymentPage
import com.selretor.loco2.pages.HelpPage
import com.selretor.loco2.pages.LegalsPage
import com.selretor.loco2.pages.OrderExchangeFinalizePage
import com.selretor.loco2.pages.OrderExchangePage
import com.selretor.loco2.pages.OrderSharePage
import com.selretor.loco2.pages.TrainStopsPage
import com.selretor.loco2.util.LocaleHelper

object RouteMatcher {
    fun match(globals: Globals, uri: Uri): Route? {
        // A null path is treated as empty, which matches no specific rule.
        val path = uri.pathWithoutLocale ?: ""
        // Opaque links such as mailto: have no query to read.
        val sessionId = uri.takeIf { it.isHierarchical }?.getQueryParameter("cko-session-id")

        if (!uri.isInternal(globals.config.getAllowedRootAndCustomUris())) {
            // Without a current activity the prefix defaults to "help", so the first two hosts are
            // the same.
            val helpPrefix = globals.currentActivity?.getString(R.string.url_prefix_help) ?: "help"
            val helpHosts = listOf(
                "help.brand-one.example",
                "${helpPrefix}.brand-one.example",
                "help.brand-two.example",
                "${helpPrefix}.brand-two.${LocaleHelper.getHelpDomainSuffix()}.example"
            )

            // A help host wins over the checkout suffix test, and any other scheme returns null.
            return if (helpHosts.contains(uri.host)) HelpPage.Route(uri)
                else if(uri.host?.endsWith(".checkout.com") == true) ExternalPaymentPage.Route(uri)
                else if(uri.scheme == "http"
                    || uri.scheme == "https"
                    || uri.scheme == "mailto"
                ) ExternalRoute(uri)
                else null
        }

        return when {
            path == "/cdn-cgi/l/chk_captcha" -> CaptchaRoute()
            // "/admin" and anything under "/admin/" leave the app, but "/administer" does not
            // match.
            path == "/admin" || path.startsWith("/admin/") -> ExternalRoute(uri)
            // e.g. "/additional_payments/ab-12/finalize" gives identifier "ab-12"; the optional
            // finalize suffix is matched but not passed on, and sessionId may be null here.
            Regex("^/additional_payments/([a-z0-9\\-]+)(/finalize){0,1}$").matchEntire(
                path
            ) != null -> {
                val identifier = Regex("^/additional_payments/([a-z0-9\\-]+)(/finalize){0,1}$").matchEntire(
                    path
                )!!.groupValues[1]
                AdditionalPaymentPage.Route(
                    identifier,
                    sessionId
                )
            }
            Regex("^/orders/(\\d+)/share$").matchEntire(path) != null -> {
                // toInt() throws NumberFormatException for digit runs beyond Int range, e.g.
                // "/orders/99999999999/share".
                val orderId = Regex("^/orders/(\\d+)/share$").matchEntire(path)!!.groupValues[1].toInt()
                OrderSharePage.Route(orderId)
            }
            // e.g. "/order_items/5/exchanges/7" gives orderId 5 and exchangeId 7.
            Regex("^/order_items/(\\d+)/exchanges/(\\d+)$").matchEntire(path) != null -> {
                val orderId = Regex("^/order_items/(\\d+)/exchanges/(\\d+)$").matchEntire(path)!!.groupValues[1].toInt()
                val exchangeId = Regex("^/order_items/(\\d+)/exchanges/(\\d+)$").matchEntire(path)!!.groupValues[2].toInt()
                OrderExchangePage.Route(orderId, exchangeId)
            }
            // The finalize path without a session id matches no rule here and falls through to
            // MpaRoute.
            Regex("^/order_items/(\\d+)/exchanges/(\\d+)/finalize_payment$").matchEntire(path) != null
                    && sessionId != null -> {
                val orderId = Regex("^/order_items/(\\d+)/exchanges/(\\d+)/finalize_payment$").matchEntire(path)!!.groupValues[1].toInt()
                val exchangeId = Regex("^/order_items/(\\d+)/exchanges/(\\d+)/finalize_payment$").matchEntire(path)!!.groupValues[2].toInt()
                OrderExchangeFinalizePage.Route(orderId, exchangeId, sessionId)
            }
            path == "/stops" -> TrainStopsPage.Route(uri.withLocale())
            path == "/orders/current" -> {
                // A missing or non-numeric current_fare_id becomes null rather than failing.
                val trip = uri.param("current_fare_id")?.toIntOrNull()
                CurrentTripPage.Route(trip)
            }
            // Matches slugs such as "/rail-terms-and-conditions": one or more lowercase letters or
            // hyphens before the suffix.
            Regex("^/([a-z-])+-terms-and-conditions$").matchEntire(
                path
            ) != null
                    || path == "/legals"
                    || path == "/privacy-policy"
                    || path == "/previous-privacy-policy"
                    || path == "/cookie-policy"
                    || path == "/software-acknowledgements"
                    || path == "/terms-of-website-use" -> LegalsPage.Route(uri.withLocale())
            else -> MpaRoute(uri.toString())
        }
    }
}
