package com.selretor.loco2

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidkeystore.AndroidKeyStoreProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.selretor.loco2.main.Application
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.native_storage.NativeStorage
import com.selretor.loco2.navigation.NavigationManager
import com.selretor.loco2.navigation.Page
import com.selretor.loco2.web_view.WebJavascriptInterface
import java.util.Locale
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import timber.log.Timber

/**
 * The host's part around the real Application and MainActivity: the device keystore, the
 * Firebase init provider that Robolectric does not run, and an English locale.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun installDevice() {
            AndroidKeyStoreProvider.install()
            Locale.setDefault(Locale.ENGLISH)
        }

        fun startFirebase() {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.selretor.loco2.firebaseinitprovider")
        }

        fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup()

        fun loadedUrl(webView: WebView): String? = shadowOf(webView).lastLoadedUrl

        fun webViewOf(page: Page?): WebView = page!!.pageViewController.view.findViewById(R.id.web_view)

        fun lastScript(webView: WebView): String? = shadowOf(webView).lastEvaluatedJavascript

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** A message from the page's script through the androidApp bridge, then what it posted. */
        fun pushMessage(webView: WebView, json: String) {
            (shadowOf(webView).getJavascriptInterface("androidApp") as WebJavascriptInterface).pushMessage(json)
            idle()
        }

        fun nativeStorage(webView: WebView) = shadowOf(webView).getJavascriptInterface("nativeStorageAndroid") as NativeStorage

        /** The messages that reach Timber from now on. */
        fun recordLogs(): List<String> = mutableListOf<String>().also { logs ->
            Timber.plant(object : Timber.Tree() {
                override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                    logs.add(message)
                }
            })
        }

        /** Runs the main looper until [done] holds, while OkHttp answers on its own threads. */
        fun waitFor(done: () -> Boolean) {
            repeat(100) {
                idle()
                if (done()) return
                Thread.sleep(50)
            }
            throw AssertionError("Timed out")
        }
    }

    val globals: Globals
        get() = (RuntimeEnvironment.getApplication() as Application).globals

    val navigation: NavigationManager
        get() = globals.currentNavigationManager!!

    @Before
    fun startHost() {
        Locale.setDefault(Locale.ENGLISH)
        startFirebase()
    }

    @After
    fun stopHost() {
        FirebaseApp.clearInstancesForTest()
        Timber.uprootAll()
    }
}
