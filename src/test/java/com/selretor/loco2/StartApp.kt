/*
 * Launches the app with an intent built from system properties and lets the main looper run. It
 * then reports the current page, the URL its web view loads and the navigation bar title, and
 * draws the window into a PNG.
 */
package com.selretor.loco2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not one of the tests): launches the app as the device would, with
 * an optional link (-Dlink=...) and custom_root_uri extra (-Dcustom_root_uri=...), prints what
 * it shows and saves a picture of the window to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN)
        // orEmpty and ifEmpty make an unset property and an empty one both mean no link, which
        // leaves the intent as ACTION_MAIN.
        System.getProperty("link").orEmpty().ifEmpty { null }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        System.getProperty("custom_root_uri").orEmpty().ifEmpty { null }?.let {
            intent.putExtra("custom_root_uri", it)
        }
        val activity = launch(intent).get()
        shadowOf(Looper.getMainLooper()).idle()

        val page = globals.currentNavigationManager?.currentPage
        val view = page?.pageViewController?.view
        // A page's view is either the web view itself or a layout that holds one as R.id.web_view.
        val webView = view as? WebView ?: view?.findViewById(R.id.web_view)
        val title = activity.findViewById<View>(R.id.toolbar_container).findViewById<TextView>(R.id.title_text_view)
        val shown = StringBuilder()
            .appendLine("Page: ${page?.javaClass?.simpleName}")
            .appendLine("Web view loads: ${webView?.let { loadedUrl(it) }}")
            .appendLine("Navigation bar: ${title?.let { if (it.visibility == View.VISIBLE) "\"${it.text}\"" else "logo" } ?: "none"}")

        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // Opening the stream fails if the target folder does not exist. PNG is lossless, so the
        // quality of 100 is ignored.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shown.appendLine("Picture: target/start.png")
        print(shown)
    }
}
