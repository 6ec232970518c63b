package com.selretor.loco2

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.HttpAuthHandler
import com.selretor.loco2.debug.DebugEndpoint
import com.selretor.loco2.debug.DebugPage
import com.selretor.loco2.debug.DebugPreferences
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.mpa.MpaPage
import com.selretor.loco2.pages.LegalsPage
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DebugSettingsTest : AppTest() {
    private fun twoFingerTap(activity: MainActivity, time: Long) {
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 100f + 50f * it; y = 200f } }
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        listOf(
            MotionEvent.ACTION_DOWN to 1,
            (MotionEvent.ACTION_POINTER_DOWN or second) to 2,
            (MotionEvent.ACTION_POINTER_UP or second) to 2,
            MotionEvent.ACTION_UP to 1
        ).forEach { (action, count) ->
            activity.dispatchTouchEvent(
                MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            )
        }
    }

    @Test
    fun twoFingerDoubleTapOpensSettingsAndClosingAppliesTheCustomRoot() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        val root = server.url("/").toString()
        val controller = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.travel-shop.example/en/legals")))
        val activity = controller.get()
        val mpaWebView = shadowOf(activity.mpaViewController.webView)

        twoFingerTap(activity, 1000)
        twoFingerTap(activity, 1100)
        val page = navigation.currentPage as DebugPage
        val binding = page.pageViewController.binding
        assertEquals("185", binding.versionCodeValueLabel.text.toString())
        binding.customRadioButton.isChecked = true
        binding.rootUrlEditText.setText(root)
        activity.findViewById<View>(R.id.close_button).performClick()

        // only the settings close, the page under them stays
        assertTrue(navigation.currentPage is LegalsPage)
        assertEquals(DebugEndpoint.CUSTOM, globals.debugPreferences!!.endpoint)
        assertEquals("${root}en", globals.rootUri.toString())
        assertTrue(mpaWebView.wasClearCacheCalled())
        assertEquals(1, mpaWebView.reloadInvocations)

        // the custom root counts as internal, and its requests carry the staging authorization
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${root}en/legals")))
        assertEquals("${root}en/legals", (navigation.currentPage as LegalsPage).uri.toString())
        DebugPreferences.stagingHeaderAuthorization = "Basic c3RhZ2luZzpzZWNyZXQ="
        DebugPreferences.stagingUsername = "staging"
        DebugPreferences.stagingPassword = "secret"
        var credentials: Pair<String?, String?>? = null
        val webView = activity.mpaViewController.webView
        shadowOf(webView).webViewClient.onReceivedHttpAuthRequest(webView, object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) {
                credentials = username to password
            }
        }, "127.0.0.1", "staging")
        assertEquals("staging" to "secret", credentials)
        globals.restClient.downloadString(Uri.parse(root)) { _, _ -> }
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("Basic c3RhZ2luZzpzZWNyZXQ=", request.getHeader("Authorization"))
        server.shutdown()
    }

    @Test
    fun oneTwoFingerTapOpensNothing() {
        val activity = launch().get()
        twoFingerTap(activity, 1000)
        twoFingerTap(activity, 5000)
        assertTrue(navigation.currentPage is MpaPage)
    }

    @Test
    fun clearNativeStorageEmptiesTheSpaStorage() {
        val activity = launch().get()
        val storage = nativeStorage(activity.spaViewController.view)
        storage.set("1", "cart", "{}")
        navigation.requestPage(DebugPage(globals, activity))
        val page = navigation.currentPage as DebugPage

        page.pageViewController.binding.clearNativeStorageButton.performClick()
        storage.keys("2")
        idle()
        assertEquals("window.nativeStorage.resolve(\"2\", true, [])", lastScript(activity.spaViewController.view))
        assertTrue(shadowOf(activity.mpaViewController.webView).wasClearCacheCalled())
    }

    @Test
    fun customRootUriExtraPointsTheAppAtAnotherRoot() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:3000/en/legals"))
            .putExtra("custom_root_uri", "http://127.0.0.1:3000")
        val activity = launch(intent).get()

        assertEquals("http://127.0.0.1:3000/en/", loadedUrl(activity.mpaViewController.webView))
        val page = navigation.currentPage as LegalsPage
        assertEquals("http://127.0.0.1:3000/en/legals", page.uri.toString())
    }
}
