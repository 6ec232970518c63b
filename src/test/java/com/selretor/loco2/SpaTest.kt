/*
 * Tests the app's single-page web host under Robolectric. start launches the app and keeps its SPA
 * web view. Each test then fakes page events or bridge messages and checks the JavaScript that was
 * evaluated last. Native storage calls answer through promises, and answer reads those answers
 * back from that last script.
 */
package com.selretor.loco2

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import com.selretor.loco2.push_notifications.MessagingService
import com.selretor.loco2.spa.SpaRoute
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class SpaTest : AppTest() {
    private lateinit var webView: WebView

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) {
        webView = launch(intent).get().spaViewController.view
    }

    /**
     * This is a getter, not a stored value, because a stored one would be computed at
     * construction, before start has set webView.
     */
    private val storage get() = nativeStorage(webView)

    /** What the storage answered to the promise [id], once it has answered. */
    private fun answer(id: String): String {
        var script: String? = null
        // Only the latest script is visible, so each storage call must be answered before the next
        // one is made. For id 1, the script window.nativeStorage.resolve("1", true, null) leaves
        // true, null.
        waitFor { lastScript(webView).also { script = it }?.startsWith("window.nativeStorage.resolve(\"$id\"") == true }
        return script!!.removePrefix("window.nativeStorage.resolve(\"$id\", ").removeSuffix(")")
    }

    @Test
    fun shellLoadsWithRootLocaleAndDeviceIdThenRequestsPages() {
        start()
        // The shell is loaded as data with the root locale as its base URL, and it carries the
        // device id and the spaRequestUrl function.
        val shell = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("https://www.travel-shop.example/en", shell.baseUrl)
        assertTrue(shell.data.contains("<html lang=\"en\">"))
        assertTrue(shell.data.contains("deviceId: \"${globals.deviceId}\""))
        assertTrue(shell.data.contains("function spaRequestUrl(url)"))
        assertNotNull(shadowOf(webView).getJavascriptInterface("androidApp"))

        navigation.requestPage(SpaRoute.basket.buildPage(globals, globals.currentActivity!!))
        // A page asked for before the shell finishes loading waits for onPageFinished, which then
        // runs it.
        assertEquals(null, lastScript(webView))
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://www.travel-shop.example/en")
        assertEquals("spaRequestUrl(\"/basket\")", lastScript(webView))

        // new assets reload the shell before the next request
        pushMessage(webView, """{"method":"newAssetsAvailable"}""")
        navigation.requestPage(SpaRoute.order(42).buildPage(globals, globals.currentActivity!!))
        // After newAssetsAvailable, a request loads a new shell and holds the order page until
        // that load finishes, so the basket script stays last.
        assertNotSame(shell, shadowOf(webView).lastLoadDataWithBaseURL)
        assertEquals("spaRequestUrl(\"/basket\")", lastScript(webView))
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://www.travel-shop.example/en")
        assertEquals("spaRequestUrl(\"/orders/42\")", lastScript(webView))
    }

    @Test
    fun pushPayloadsWaitForTheSpa() {
        start(Intent(Intent.ACTION_MAIN).putExtra("loco2.payload", """{"order":1}"""))
        idle()
        assertEquals(null, lastScript(webView))

        pushMessage(webView, """{"method":"spaLoadingFinished"}""")
        idle()
        // The launch payload waits for spaLoadingFinished and is passed with false. A payload
        // received by the messaging service while the app runs is passed with true.
        assertEquals("Loco2.nativeApp.handlePushNotification(false, {\"order\":1})", lastScript(webView))

        Robolectric.setupService(MessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("sender").addData("loco2.payload", """{"order":2}""").build())
        idle()
        assertEquals("Loco2.nativeApp.handlePushNotification(true, {\"order\":2})", lastScript(webView))
    }

    @Test
    fun bridgeMessagesToTheSpa() {
        start()
        // The json field is a string holding a JSON array; once it is decoded twice, the second
        // message reads Late "train".
        pushMessage(webView, """{"method":"pushNotifications","json":"[{\"type\":\"notice\",\"message\":\"Saved\"},{\"type\":\"alert\",\"message\":\"Late \\\"train\\\"\"},{\"type\":\"notice\"}]"}""")
        idle()
        // The third entry has no message and adds no script, so the alert is last, with its quotes
        // escaped again for the JavaScript string.
        assertEquals("Loco2.nativeApp.flash(\"alert\",\"Late \\\"train\\\"\")", lastScript(webView))

        pushMessage(webView, """{"method":"updateUserData","data":{"user_id":7,"name":"Ann","email":null}}""")
        assertEquals(7, globals.currentUserId)
        // the push token that can't be had here is reported
        waitFor { ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable != null } }
        pushMessage(webView, """{"method":"updateUserData","data":{"user_id":42,"name":"Cy"}}""")
        assertEquals(42, globals.currentUserId)

        pushMessage(webView, """{"method":"requestPushNotificationsAuthorization","id":"9"}""")
        val activity = globals.currentActivity!!
        val settings = shadowOf(activity).nextStartedActivityForResult
        // the settings screen sets no result
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        // The answer is true although the result is RESULT_CANCELED, so it does not depend on the
        // result code.
        assertEquals("Loco2.nativeApp.resolve(\"9\",true,true)", lastScript(webView))
    }

    @Test
    fun nativeStorageKeysAndValues() {
        start()
        storage.set("1", "basket", """{"items":2}""")
        assertEquals("true, null", answer("1"))
        storage.get("2", "basket")
        assertEquals("true, \"{\\\"items\\\":2}\"", answer("2"))
        storage.keys("3")
        assertEquals("true, [\"basket\"]", answer("3"))
        storage.get("4", "missing")
        assertEquals("false, \"Couldn\\u0027t find key: \\u0027missing\\u0027\"", answer("4"))
        storage.set("5", "basket", null)
        assertEquals("false, \"Invalid parameters\"", answer("5"))
        storage.delete("6", "basket")
        answer("6")
        storage.keys("7")
        assertEquals("true, []", answer("7"))
    }

    @Test
    fun nativeStorageFilesAreDownloadedOnce() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("timetable"))
        server.enqueue(MockResponse().setResponseCode(404).setBody("Not found"))
        server.enqueue(MockResponse().setBody("fares"))
        start()
        val url = server.url("/timetable.json").toString()

        storage.getFile("1", url, "timetable.json", "application/json")
        val fileUrl = answer("1").removePrefix("true, \"").removeSuffix("\"")
        assertEquals("timetable", File(fileUrl.removePrefix("file://")).readText())
        assertEquals(globals.deviceId, server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("X-API-DeviceId"))
        storage.getFile("2", url, "timetable.json", "application/json")
        assertEquals("true, \"$fileUrl\"", answer("2"))
        // Asking for the same name again returns the same file URL, and the server sees no second
        // request.
        assertEquals(1, server.requestCount)

        storage.getFile("3", url, "other.json", "application/json")
        // The same URL under another name is fetched again and meets the 404, so files are cached
        // by name, not by URL.
        assertEquals("false, \"Download failed\"", answer("3"))
        // the failed answer gave its connection back for the next download
        storage.getFile("9", url, "fares.json", "application/json")
        answer("9")
        server.takeRequest()
        // The untimed take removes the 404 request. The third request then has sequence number 2
        // on its connection, so all three downloads shared one connection.
        assertEquals(2, server.takeRequest(5, TimeUnit.SECONDS)!!.sequenceNumber)
        storage.deleteFile("10", "fares.json")
        answer("10")
        storage.getFile("4", url, "../timetable.json", "application/json")
        assertEquals("false, \"Invalid file name: \\u0027../timetable.json\\u0027\"", answer("4"))
        // other.json was never saved, because its download failed, so deleting it fails.
        storage.deleteFile("5", "other.json")
        assertEquals("false, \"Couldn\\u0027t delete a file\"", answer("5"))

        storage.files("6")
        // Only timetable.json is left: fares.json was deleted and other.json was never saved.
        assertEquals("true, [\"timetable.json\"]", answer("6"))
        storage.clearFiles("7")
        assertEquals("true, null", answer("7"))
        storage.files("8")
        assertEquals("true, []", answer("8"))
        server.shutdown()
    }
}
