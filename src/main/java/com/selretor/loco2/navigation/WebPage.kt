/*
 * Base for pages whose content is a web view, with two lazily built, cached parts: the navigation
 * bar controller and the WebViewController. The first read of pageViewController builds the web
 * controller through loadPageViewController and loads uri into it once. Later changes to uri are
 * not loaded by that getter. The navigation bar getter prefers a bar set by setOverlayTitleBar,
 * and otherwise builds a default bar from the shows* flags. unload drops both cached parts so the
 * next read rebuilds them, but it keeps any overriding bar.
 */
package com.selretor.loco2.navigation

import android.net.Uri
import com.google.gson.JsonObject
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation_bar.NavigationBarController
import com.selretor.loco2.web_view.WebLoaderViewController
import com.selretor.loco2.web_view.WebNavigationPolicy
import com.selretor.loco2.web_view.WebViewController

abstract class WebPage(
    protected val globals: Globals,
    protected val activity: MainActivity
): Page {
    /**
     * Filled on the first read of pageViewController and cleared by unload.
     */
    private var cachedWebViewController: WebViewController? = null
    private var defaultNavigationBarController: NavigationBarController? = null
    /**
     * Set only by setOverlayTitleBar; unload leaves it in place, so it outlives a rebuilt web
     * controller.
     */
    private var overriddenNavigationBarController: NavigationBarController? = null

    // MARK: - Properties

    /// Set to true to enable the progress bar at the top of the screen
    open val progressBarEnabled = false

    /// The overlay the page opens in, or null to open it as a regular page
    override val overlay: Overlay? = null

    /// The page title
    abstract val title: String

    /// Set to true to show the dismiss button in the navigation bar
    open val showsDismissButton = false
    open val showsBackButton = false
    open val showsHelpButton = false

    /// Set to true to show a back button for the <code>WebView</code>
    open val showsWebBackButton = false

    /**
     * Read only when the web controller is first built, so a subclass whose uri changes later must
     * rely on the web view itself to navigate.
     */
    open val uri: Uri = globals.rootUri

    open val loaderMode = WebLoaderViewController.Mode.SIMPLE
    open val loaderMessage: String? = null


    // MARK: - Library

    override val navigationBarController: NavigationBarController
        get() {
            // While an override is set, toggleWebBackButton also acts on this overriding bar, not
            // on the default one.
            overriddenNavigationBarController?.let {
                return it
            }

            return defaultNavigationBarController ?: loadDefaultNavigationBarController().also {
                defaultNavigationBarController = it
            }
        }

    override val pageViewController: WebViewController
        get() {
            return cachedWebViewController ?: loadPageViewController().also {
                cachedWebViewController = it
                // Loading here means each newly built controller starts at the uri current at that
                // moment, including after unload.
                it.loadUri(uri)
            }
        }

    open fun loadDefaultNavigationBarController(): NavigationBarController {
        val navigationBarController = NavigationBarController(globals, activity)
        navigationBarController.title = title

        // Example: showsWebBackButton alone still adds the back button here, and the next block
        // hides it until toggleWebBackButton(true) is called.
        if (showsBackButton || showsWebBackButton) {
            navigationBarController.addBackButton {
                handleBackButton()
            }
        }

        if (showsWebBackButton) {
            navigationBarController.toggleBackButton(false)
        }

        if (showsHelpButton) {
            navigationBarController.addHelpButton()
        }

        if (showsDismissButton) {
            navigationBarController.addCloseButton {
                globals.currentNavigationManager?.dismissOverlay()
            }
        }

        return navigationBarController
    }

    override fun handleBackButton(): Boolean {
        // Reading pageViewController here may build the controller and start loading uri if it was
        // not built yet.
        if (showsWebBackButton && pageViewController.canGoBack()) {
            pageViewController.goBack()
            return true
        }

        return super.handleBackButton()
    }

    open fun loadPageViewController(): WebViewController {
        return WebViewController(globals, activity, this)
    }

    override fun unload() {
        defaultNavigationBarController = null
        cachedWebViewController = null
    }

    // MARK: - Helpers

    fun setOverlayTitleBar(visible: Boolean, title: String?) {
        // Both conditions are needed; a false visible or a null title clears the override, and the
        // default bar returns.
        val navigationBarController = if (visible && title != null) {
            val navigationBarController = NavigationBarController(globals, activity)
            navigationBarController.title = title
            navigationBarController.addCloseButton {
                // Goes through the cached controller, so after unload this click does nothing
                // until the controller is rebuilt.
                cachedWebViewController?.closeOverlay()
            }
            navigationBarController
        } else {
            null
        }

        overriddenNavigationBarController = navigationBarController
        // The getter alone changes nothing on screen; the navigation manager has to be told to
        // read it again.
        globals.currentNavigationManager?.updateNavigationBar()
    }

    fun toggleWebBackButton(canGoBack: Boolean) {
        if (showsWebBackButton) {
            navigationBarController.toggleBackButton(canGoBack)
        }
    }
}
