/*
 * Builds and inspects android.net.Uri values, mostly around a leading locale path segment. locale
 * takes the first path segment only when LocaleHelper recognizes it. encodedPathWithoutLocale
 * strips that segment. pathWithoutLocale, withoutLocale and withLocale all build on it, so they
 * share the same recognition rule.
 */
package com.selretor.loco2.extensions

import android.net.Uri
import com.selretor.loco2.util.LocaleHelper

fun Uri.appendingPath(newSegment: String): Uri {
    return buildUpon().appendPath(newSegment).build()
}

fun Uri.withParam(key: String, value: Any): Uri {
    return buildUpon().appendQueryParameter(key, value.toString()).build()
}

fun Uri.param(key: String): String? {
    return getQueryParameter(key)
}

fun Uri.isInternal(roots: Set<Uri>): Boolean {
    for (root in roots) {
        // Only scheme, host and port are compared, so path and query never matter, and an empty
        // roots set gives false.
        if (scheme == root.scheme && host == root.host && port == root.port) {
            return true
        }
    }
    return false
}

val Uri.locale: String?
    get() {
        val path = pathSegments.firstOrNull() ?: return null
        return if (LocaleHelper.recognizedLocales.contains(path)) path else null
    }

val Uri.encodedPathWithoutLocale: String?
    get() {
        val encodedPath = encodedPath ?: return null
        val locale = locale ?: return encodedPath
        // Drops the leading slash plus the locale: if en is recognized, /en/trains gives /trains,
        // and /en gives an empty string, which becomes /.
        val resultPath = encodedPath.substring(locale.length + 1)
        return if (resultPath.isEmpty()) "/" else resultPath
    }

val Uri.pathWithoutLocale: String?
    get() {
        val encodedPathWithoutLocale = encodedPathWithoutLocale
        if (encodedPathWithoutLocale == null) {
            return null
        }
        return Uri.decode(encodedPathWithoutLocale)
    }

fun Uri.withoutLocale(): Uri {
    val encodedPathWithoutLocale =
        encodedPathWithoutLocale ?: return this
    return buildUpon().encodedPath(encodedPathWithoutLocale).build()
}

fun Uri.withLocale(): Uri {
    var encodedPathPart = encodedPathWithoutLocale ?: return this

    // A bare root path becomes empty, so the result is /<locale> rather than /<locale>/.
    if (encodedPathPart == "/") {
        encodedPathPart = ""
    }
    val withoutLocale = encodedPathPart

    // Adds the separating slash when the remaining path has none.
    val encodedPathPrefix =
        if (withoutLocale != "" && withoutLocale[0] != '/') "/" else ""

    // Any recognized locale already present is replaced rather than doubled: with backend locale
    // de, /fr/x becomes /de/x.
    val newEncodedPath = "/" + LocaleHelper.getBackendLocale() + "$encodedPathPrefix$withoutLocale"

    return buildUpon().encodedPath(newEncodedPath).build()
}

fun String.toUri(): Uri? = Uri.parse(this)
