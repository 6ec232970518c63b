/*
 * Maps the device's default locale to a language code the backend accepts and to a help-site
 * domain suffix.
 */
package com.selretor.loco2.util

import java.util.Locale

object LocaleHelper {
    private const val defaultLocale = "en"

    val recognizedLocales = setOf("en", "en-ca", "en-gb", "en-us", "de", "it", "es", "fr", "fr-ca", "pt", "pt-br")

    fun getBackendLocale(): String {
        val languageCode = Locale.getDefault().toLanguageTag().toLowerCase(Locale.ROOT)
        val language = languageCode.take(2)

        // The exact tag wins, then its first two letters, else English: "fr-CA" gives "fr-ca",
        // "de-AT" gives "de", "ja-JP" gives "en".
        return when {
            languageCode in recognizedLocales -> languageCode
            language in recognizedLocales -> language
            else -> defaultLocale
        }
    }

    fun getHelpDomainSuffix() = getBackendLocale().take(2).let {
        when (it) {
            "en" -> "co.uk"
            "fr", "pt" -> "com"
            else -> it
        }
    }
}
