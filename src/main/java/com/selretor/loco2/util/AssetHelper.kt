/*
 * Reads an asset file fully as text, then closes it.
 */
package com.selretor.loco2.util

import android.content.Context

object AssetHelper {
    fun readText(context: Context, path: String): String = context.assets.open(path).bufferedReader().use {
        it.readText()
    }
}
