/*
 * Tests a web page in the app's main activity under Robolectric. open launches the app on a link
 * and keeps the current page's web view. Each test then fakes bridge messages or web view
 * callbacks and checks the page's widgets, the toolbar, the activity started, the scripts
 * evaluated or the logs. Timed effects are checked by advancing the main looper's clock.
 */
package com.selretor.loco2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.braintreepayments.popupbridge.PopupBridge
import com.daasuu.ahp.AnimateHorizontalProgressBar
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.pages.HelpPage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class WebPageTest : AppTest() {
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView

    /**
     * Every test calls this first; activity and webView stay unset until then.
     */
    private fun open(url: String) {
        activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse(url))).get()
        webView = webViewOf(navigation.currentPage)
    }

    /**
     * Searches the current page's view, so after a new page is requested it finds that page's
     * widgets.
     */
    private fun view(id: Int): View = navigation.currentPage!!.pageViewController.view.findViewById(id)

    @Test
    fun loaderShowsPulsatingWithItsTextThenHides() {
        open("https://www.travel-shop.example/en/orders/current")
        pushMessage(webView, """{"method":"showLoader","type":"booking"}""")
        assertEquals(View.VISIBLE, view(R.id.loaderLogo).visibility)
        assertEquals(View.GONE, view(R.id.progressBar).visibility)
        assertEquals("Adding to Basket", (view(R.id.textView) as TextView).text)

        pushMessage(webView, """{"method":"hideLoader"}""")
        // The loader is not gone at once; advancing the main looper clock by 600 ms lets its
        // delayed hide complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, view(R.id.web_loader).visibility)
    }

    @Test
    fun overlayTitleBarAndUnknownMessages() {
        open("https://www.travel-shop.example/en/orders/current")
        pushMessage(webView, """{"method":"setOverlayTitleBar","visible":true,"title":"Payment"}""")
        val bar = activity.findViewById<View>(R.id.toolbar_container)
        assertEquals("Payment", bar.findViewById<TextView>(R.id.title_text_view).text)
        bar.findViewById<View>(R.id.close_button).performClick()
        assertEquals("Loco2 && Loco2.nativeApp.closeOverlay()", lastScript(webView))

        pushMessage(webView, """{"method":"teleport"}""")
        // An unknown method is logged under FirebaseCrashlytics with a throwable that names it.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable?.message == "Unknown message: teleport" })
    }

    @Test
    fun pushNotificationsStateAndAuthorization() {
        open("https://www.travel-shop.example/en/legals")
        pushMessage(webView, """{"method":"getPushNotificationsState","id":"4"}""")
        assertEquals("Loco2.nativeApp.resolve(\"4\",true,\"enabled\")", lastScript(webView))

        pushMessage(webView, """{"method":"requestPushNotificationsAuthorization","id":"5"}""")
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.action)
        // Authorisation opens this app's notification settings, started for a result.
        assertEquals("com.selretor.loco2", settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        // The answer is true even with RESULT_CANCELED, so the result code does not decide it.
        assertEquals("Loco2.nativeApp.resolve(\"5\",true,true)", lastScript(webView))
    }

    @Test
    fun connectionProblemPageOnALoadError() {
        open("https://www.travel-shop.example/en/legals")
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "offline", "https://www.travel-shop.example/en/legals")

        val page = shadowOf(webView).lastLoadDataWithBaseURL
        // The error page loads with the assets folder as its base URL, so its relative font path
        // resolves there. The history URL and retryUrl keep the failed address.
        assertEquals("file:///android_asset/", page.baseUrl)
        assertEquals("https://www.travel-shop.example/en/legals", page.historyUrl)
        assertTrue(page.data.contains("var retryUrl = \"https://www.travel-shop.example/en/legals\";"))
        assertTrue(page.data.contains(".textContent = \"There is a problem with the connection.\";"))
        assertTrue(page.data.contains(".textContent = \"Retry\";"))
        assertTrue(page.data.contains("url(\"Vendor/Georama/Georama-SemiBold.ttf\")"))
    }

    @Test
    fun progressBarFollowsPagesThatEnableIt() {
        open("https://www.travel-shop.example/en/orders/current")
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        // This page does not enable the progress bar, so progress 40 leaves it at 0.
        assertEquals(0, (view(R.id.progress_bar) as AnimateHorizontalProgressBar).progress)

        navigation.requestPage(HelpPage(globals, activity))
        webView = webViewOf(navigation.currentPage)
        val bar = view(R.id.progress_bar) as AnimateHorizontalProgressBar
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        // Progress animates, so the clock moves 700 ms before the bar reads 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals(40, bar.progress)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // At 100 the bar hides and resets to 0 once the clock has run.
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0, bar.progress)
    }

    @Test
    fun payPalPopupWithATokenFeedsTheDataCollector() {
        // Recording starts before open, so logs from launching are caught too.
        val logs = recordLogs()
        open("https://www.travel-shop.example/en/orders/current")
        // Calls on this interface stand for the page's window.popupBridge.open.
        val popupBridge = shadowOf(webView).getJavascriptInterface("popupBridge") as PopupBridge

        // Opening a URL without a token does not run the data collector. A URL with a token query
        // parameter runs it and logs its result.
        popupBridge.open("https://www.paypal.example/checkoutnow")
        assertTrue(logs.none { it.startsWith("PayPal data collector result") })
        popupBridge.open("https://www.paypal.example/checkoutnow?token=EC-123")
        assertTrue(logs.any { it.matches(Regex("PayPal data collector result: \\w+")) })
    }
}
