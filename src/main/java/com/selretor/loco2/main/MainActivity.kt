package com.selretor.loco2.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selretor.loco2.R
import com.selretor.loco2.debug.DebugPage
import com.selretor.loco2.extensions.isInternal
import com.selretor.loco2.mpa.MpaViewController
import com.selretor.loco2.navigation.NavigationManager
import com.selretor.loco2.navigation.NavigationState
import com.selretor.loco2.navigation.WebPage
import com.selretor.loco2.spa.SpaViewController
import com.selretor.loco2.util.TwoFingerDoubleTapDetector
import com.selretor.loco2.web_view.WebViewController
import timber.log.Timber

/**
 * Single activity that hosts the MPA web view and navigation, and publishes itself and its
 * controllers to Globals only while started.
 */
class MainActivity : AppCompatActivity() {
    private val globals: Globals
        get() = (application as Application).globals

    private lateinit var navigationManager: NavigationManager
    lateinit var spaViewController: SpaViewController
    lateinit var mpaViewController: MpaViewController

    // A multi-touch listener that detects a double tap with 2 fingers, showing the debug page
    private val multiTouchListener = object : TwoFingerDoubleTapDetector() {
        override fun onTwoFingerDoubleTap() {
            // Skips the request when the debug page is already current, so repeated double taps
            // don't ask for it again.
            if (navigationManager.currentPage is DebugPage) {
                return
            }
            navigationManager.requestPage(DebugPage(globals, this@MainActivity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the controllers load the root, and allowed as internal.
        intent.getStringExtra("custom_root_uri")?.let {
            globals.customRootUri = Uri.parse(it)
            globals.config.setCustomRootUri(it)
        }
        setContentView(R.layout.activity_main)

        // Load the MPA controller passing it the globals and the current activity
        mpaViewController = MpaViewController(globals, this)
        spaViewController = SpaViewController(globals, this)
        // Launchers must be registered in onCreate, since registerForActivityResult throws once
        // the activity is STARTED; each request code tags results from its launcher.
        webViewActivityIntentLauncher = startActivityIntent(WebViewController.NOTIFICATION_SETTINGS_REQUEST)
        spaActivityIntentLauncher = startActivityIntent(SpaViewController.NOTIFICATION_SETTINGS_REQUEST)
        // Try to restore a navigation state
        val navigationState = loadNavigationState(savedInstanceState)
        // mpaViewController is assigned first because pages read activity.mpaViewController, and
        // the manager must exist before handleIntent routes a Uri through it.
        navigationManager = NavigationManager(globals, this, navigationState)

        // Check if there's an intent, in that case handle it; a re-created activity gets its
        // launch intent again, so only a fresh start without saved state handles it.
        if (savedInstanceState == null) handleIntent(intent)

        // Intercept a device back button press; one that the pages leave goes back as usual.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!navigationManager.handleDeviceBackButton()) {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // serializeNulls keeps null fields as explicit JSON nulls instead of dropping the keys.
        val gson = GsonBuilder().serializeNulls().create()
        outState.putString(
            "navigation_state",
            gson.toJson(navigationManager.state.serialize())
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The navigation state restored in onCreate stands.
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Globals reference this activity only between onStart and onStop.
        globals.currentActivity = this
        globals.currentNavigationManager = navigationManager
        globals.currentMpaViewController = mpaViewController
        globals.currentSpaViewController = spaViewController
    }

    override fun onStop() {
        // Cleared in reverse order of onStart, before super.onStop.
        globals.currentSpaViewController = null
        globals.currentMpaViewController = null
        globals.currentNavigationManager = null
        globals.currentActivity = null
        super.onStop()
    }

    // The global activity launchers for making intent calls
    lateinit var webViewActivityIntentLauncher: ActivityResultLauncher<Intent>
    lateinit var spaActivityIntentLauncher: ActivityResultLauncher<Intent>

    private fun onActivityResult(requestCode: Int, result: ActivityResult) {
        // Results for the overlay page's web view go to its controller, the others to the SPA.
        if (requestCode == WebViewController.NOTIFICATION_SETTINGS_REQUEST) {
            (navigationManager.currentPage as? WebPage)?.pageViewController
                ?.onActivityResult(requestCode, result.resultCode, result.data)
        } else {
            spaViewController.onActivityResult(requestCode, result)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        multiTouchListener.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Timber.d("Received memory warning: %d", level)
        navigationManager.trimMemory(level)
    }

    /**
     * Extras are handled for every intent; returns true only when the Uri was passed to the
     * navigation manager.
     */
    private fun handleIntent(intent: Intent): Boolean {
        val uri = intent.data
        intent.extras?.let { handleIntentExtras(it) }
        // Only ACTION_VIEW intents whose Uri matches the configured root or custom Uris open
        // in-app; anything else is ignored.
        if (intent.action == Intent.ACTION_VIEW && uri != null && uri.isInternal(globals.config.getAllowedRootAndCustomUris())) {
            // Open internal app Uri's
            navigationManager.requestUri(uri, null)
            return true
        }
        return false
    }

    private fun handleIntentExtras(extras: Bundle) {
        // Intents without a "loco2.payload" string are ignored.
        val payload = extras.getString("loco2.payload") ?: return
        spaViewController.handlePushNotification(false, payload)
    }

    // Try to load a NavigationState from Android's savedInstanceState. If it fails, assume we start
    // the app via the launcher, and load the default NavigationState.
    private fun loadNavigationState(savedInstanceState: Bundle?): NavigationState {
        var stateJson: JsonElement
        try {
            val str = savedInstanceState?.getString("navigation_state") ?: ""
            // Any parse failure lands in the catch and becomes an empty JsonObject.
            stateJson = JsonParser.parseString(str)
        } catch (e: Exception) {
            stateJson = JsonObject()
        }
        // If deserialize returns null, the default state is used, as on a launcher start.
        return NavigationState.deserialize(globals, this, stateJson) ?: NavigationState.default(globals, this)
    }

    /**
     * Register an Activity intent launcher. The passed in [requestCode] is just an Int that's
     * used to identify the caller. The [onActivityResult] method should be used to check which
     * [requestCode] has been passed to [onActivityResult] to see which component requested the
     * ActivityResult.
     *
     * @param requestCode The identifier for this request.
     */
    fun startActivityIntent(requestCode: Int): ActivityResultLauncher<Intent> {
        // Each call registers a new launcher, so call it only during onCreate; the result comes
        // back tagged with this requestCode.
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onActivityResult(requestCode, result)
        }
    }
}
