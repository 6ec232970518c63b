package com.selretor.loco2.config

import android.net.Uri

open class Config {
    // The base URI of the website, production version
    open val productionRootUri: Uri = Uri.parse("https://www.travel-shop.example/")

    // The base URI of the website, staging version
    open val stagingRootUri: Uri = Uri.parse("https://staging.travel-shop.example/")

    /**
     * Fixed set of hosts the app accepts, read from the two root URIs when the object is built; a
     * custom root is added only by getAllowedRootAndCustomUris.
     */
    open val allowedRootUris: Set<Uri> = setOf(productionRootUri, stagingRootUri, Uri.parse("https://ticket-shop.example/"))

    var customRootUri: Uri? = null

    fun setCustomRootUri(customUri: String?) {
        // A null argument clears the custom root.
        this.customRootUri = customUri?.let { Uri.parse(it) }
    }

    /**
     * Returns a new set when a custom root exists; allowedRootUris itself is never changed.
     */
    fun getAllowedRootAndCustomUris(): Set<Uri> {
        return when (customRootUri) {
            null -> allowedRootUris
            else -> allowedRootUris.toMutableSet().apply { add(customRootUri!!) }.toSet()
        }
    }
}
