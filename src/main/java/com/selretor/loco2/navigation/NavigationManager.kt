/*
 * Drives screen changes for the activity: a page goes either into the single main slot, shown
 * inside the tab layout, or onto an overlay stack that covers it, and NavigationState holds both.
 * requestPage is the entry point; requestUri first turns a URI into a route, while dismissOverlay
 * and the back button step down the stack. Each change swaps views in three containers: the
 * toolbar container hides when the current page has no navigation bar, the overlay container shows
 * either the top overlay page or the tab layout, and the tab container shows the main page.
 * trimMemory clears the caches of held pages and unloads every page except the current one.
 */
package com.selretor.loco2.navigation

import android.content.ComponentCallbacks2
import android.net.Uri
import android.view.View
import com.selretor.loco2.R
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.mpa.MpaRoute
import com.selretor.loco2.web_view.WebHelper
import timber.log.Timber

class NavigationManager(
    private val globals: Globals,
    private val activity: MainActivity,
    val state: NavigationState
) {
    private val navBarContainer =
        Container(activity.findViewById(R.id.toolbar_container), true)
    private val overlayContainer =
        Container(activity.findViewById(R.id.overlay_container), false)
    private val tabContainer =
        Container(activity.findViewById(R.id.tab_container), false)
    private val tabLayout: View =
        activity.findViewById(R.id.tab_layout)

    val currentPage: Page?
        get() = state.currentPage

    init {
        // With no current page, the home route's page is built and stored as the main page; the !!
        // relies on that route always building one.
        val page = state.currentPage ?: MpaRoute.home.buildPage(globals, activity)!!.also {
            state.mainPage = it
        }
        val view = page.pageViewController.view
        // An overlay page takes the tab layout's place in the overlay container; otherwise the tab
        // layout is shown with the page inside it.
        if (page.overlay != null) {
            overlayContainer.setView(view)
        } else {
            overlayContainer.setView(tabLayout)
            tabContainer.setView(view)
        }
        val navBarController = page.navigationBarController
        navBarContainer.setView(navBarController?.view)
    }

    private fun requestMainPage(page: Page) {
        state.mainPage = page
        tabContainer.setView(page.pageViewController.view)
        // Switching the main page discards every overlay and puts the tab layout back on top.
        if (state.overlayPages.size > 0) {
            state.overlayPages.clear()
            overlayContainer.setView(tabLayout)
        }
    }

    private fun requestOverlayPage(page: Page, overlay: Overlay) {
        var i = state.overlayPages.indexOfFirst {
            it.overlay == overlay
        }
        val last = state.overlayPages.lastIndex

        // An overlay already on the stack is replaced in place and any pages above it are dropped;
        // e.g. stack [AUTH, HELP, LEGALS] plus a new HELP page becomes [AUTH, new HELP].
        if (i == -1) {
            state.overlayPages.add(page)
        } else {
            if (i != last) {
                state.overlayPages = ArrayList(state.overlayPages.subList(0, i + 1))
            }
            state.overlayPages[i] = page
        }

        overlayContainer.setView(page.pageViewController.view)
    }

    fun requestPage(page: Page, requestingPage: Page? = null) {
        if (requestingPage != null) {
            page.cachePreviousPage(requestingPage)
        }

        page.overlay
            ?.also {
                requestOverlayPage(page, it)
            }
            ?: run {
                requestMainPage(page)
            }

        // The bar follows whichever page is now current, which is the top overlay if there is one.
        updateNavigationBar()
    }

    fun updateNavigationBar() {
        val currentPage = state.currentPage ?: return
        val view = currentPage.navigationBarController?.view
        navBarContainer.setView(view)
    }

    fun dismissOverlay() {
        // Re-requesting the page below the top truncates the stack at that page's slot; with one
        // overlay left, the main page is requested instead, which clears the stack.
        val page =
            if (state.overlayPages.size > 1) {
                state.overlayPages[state.overlayPages.lastIndex - 1]
            } else {
                state.mainPage ?: MpaRoute.home.buildPage(globals, activity)
            }
        requestPage(page!!)
    }

    fun requestUri(uri: Uri, requestingPage: Page?) {
        val route = RouteMatcher.match(globals, uri)

        if (route == null) {
            Timber.w(RuntimeException("Unsupported navigation"))
        } else {
            val page = route.buildPage(globals, activity)
            if (page != null) {
                requestPage(page, requestingPage)
            } else if (route is ExternalRoute) {
                WebHelper.openInExternalBrowser(activity, uri)
            }
        }
    }

    fun handleDeviceBackButton(): Boolean {
        val page = state.currentPage ?: return false

        // The page gets the first chance to consume back; after that only overlays are dismissed,
        // so on the main page false is returned to the caller.
        if (page.handleDeviceBackButton()) return true

        if (page.overlay != null) {
            dismissOverlay()
            return true
        }

        return false
    }

    fun trimMemory(level: Int) {
        // These three levels return early; pages are trimmed only at other levels.
        if (listOf(
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
                ComponentCallbacks2.TRIM_MEMORY_BACKGROUND,
                ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
            ).contains(level)
        ) return

        val pages = ArrayList<Page>().apply {
            addAll(state.overlayPages)
            state.mainPage?.also(::add)
        }

        pages.forEach {
            it.resetCache()
            // Every held page loses its cache, but the current page stays loaded.
            if (it != state.currentPage) it.unload()
        }
    }
}
