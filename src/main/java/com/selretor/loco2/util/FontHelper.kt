/*
 * Loads bundled font files from the app's assets as Typeface objects; the Font annotation lets
 * lint limit callers to the three asset paths declared here.
 */
package com.selretor.loco2.util

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention

object FontHelper {
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(FONT_AWESOME, INTER_REGULAR, GEORAMA_SEMI_BOLD)
    annotation class Font

    const val FONT_AWESOME = "Vendor/FontAwesome/FontAwesome.otf"
    const val INTER_REGULAR = "Vendor/Inter/Inter-Regular.ttf"
    const val GEORAMA_SEMI_BOLD = "Vendor/Georama/Georama-SemiBold.ttf"

    fun getTypeface(context: Context, @Font font: String): Typeface = Typeface.createFromAsset(context.assets, font)
}
