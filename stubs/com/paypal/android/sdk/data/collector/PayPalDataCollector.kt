// Stand-in for PayPal's data collector (a payment service): it collects and sends nothing, and
// answers a new client metadata id for each token.
package com.paypal.android.sdk.data.collector

import android.content.Context
import java.util.UUID

object PayPalDataCollector {
    @JvmStatic
    fun getClientMetadataId(context: Context, token: String?): String =
        UUID.randomUUID().toString().replace("-", "")
}
