/*
 * Checkout overlay page for one additional payment, identified by a payment id and an optional
 * session id. uri is rebuilt from the current fields on every read. With a session id, it points
 * at the finalize step with the session as a parameter. A Route of this class's own type does not
 * open a new page. It overwrites the fields of this page, so that later uri reads and serialize
 * reflect it. serialize and deserialize carry the same two keys, payment_id and cko_session_id.
 */
package com.selretor.loco2.pages

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.R
import com.selretor.loco2.extensions.appendingPath
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.extensions.withParam
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation.Overlay
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.web_view.WebNavigationPolicy
import kotlin.jvm.JvmStatic

class AdditionalPaymentPage(
    globals: Globals,
    activity: MainActivity,
    private var paymentId: String,
    private var ckoSessionId: String?
): WebPage(globals, activity) {
    companion object {
        @JvmStatic
        fun deserialize(globals: Globals, activity: MainActivity, json: JsonObject): Page? {
            // payment_id must be a readable string, otherwise this returns null. A missing or null
            // cko_session_id gives a null session id, as before the payment completes.
            val paymentIdSerialized = json.get("payment_id")
            paymentIdSerialized?.safeString?.let { paymentId ->
                val ckoSessionIdSerialized = json.get("cko_session_id")
                return AdditionalPaymentPage(
                    globals,
                    activity,
                    paymentId,
                    ckoSessionIdSerialized?.safeString
                )
            }

            return null
        }
    }

    override val overlay = Overlay.CHECKOUT
    override val title = activity.getString(R.string.page_title_additional_payment)
    override val showsDismissButton = true

    override val uri: Uri
        get() {
            // Example: payment "42" with no session gives root/additional_payments/42; with
            // session "s" the finalize segment and a cko-session-id parameter of "s" are appended.
            var uri = globals.rootUri
                .appendingPath(
                    "additional_payments"
                )
                .appendingPath(
                    paymentId
                )

            ckoSessionId?.let {
                uri = uri
                    .appendingPath("finalize")
                    .withParam(
                        "cko-session-id",
                        it
                    )
            }

            return uri
        }

    override fun decideNavigationPolicy(url: Uri, route: com.selretor.loco2.navigation.Route?): WebNavigationPolicy? {
        (route as? Route)?.let {
            // A route of this type is handled in place, and its values become the page's.
            paymentId = it.paymentId
            ckoSessionId = it.ckoSessionId
            // WebPage loads uri only when the web controller is built, so the new fields change
            // the uri read later and the saved state, not the load itself.
            return WebNavigationPolicy.ALLOW
        }

        // Any other route, or none, gets the base page's handling.
        return super.decideNavigationPolicy(url, route)
    }

    override fun serialize(): JsonObject {
        return super.serialize().also {
            it.addProperty("payment_id", paymentId)
            // Gson writes a null session id as a JSON null, which deserialize reads back as no
            // session.
            it.addProperty("cko_session_id", ckoSessionId)
        }
    }

    /**
     * Holds the values for a new page; buildPage passes them to the page unchanged.
     */
    class Route(
        val paymentId: String,
        val ckoSessionId: String?
    ): com.selretor.loco2.navigation.Route {
        override fun buildPage(globals: Globals, activity: MainActivity): Page {
            return AdditionalPaymentPage(globals, activity, paymentId, ckoSessionId)
        }

    }
}
