/*
 * Defines what every screen provides: a view controller, an optional navigation bar, an optional
 * overlay slot, and hooks for back handling, caching and unloading that do nothing by default. By
 * default serialization stores only the implementing class name. Deserialization loads that class
 * by reflection and calls its static deserialize(Globals, MainActivity, JsonObject); if that
 * method is missing or throws, it uses a (Globals, MainActivity) constructor instead.
 */
package com.selretor.loco2.navigation

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selretor.loco2.extensions.safeObject
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.navigation_bar.NavigationBarController
import com.selretor.loco2.util.ViewController
import com.selretor.loco2.web_view.WebNavigationPolicy
import timber.log.Timber

interface Page {
    fun handleBackButton(): Boolean = false

    /**
     * Device back falls through to the in-page back handler unless overridden.
     */
    fun handleDeviceBackButton(): Boolean = handleBackButton()

    /**
     * Non-null places the page on the overlay stack instead of in the main slot.
     */
    val overlay: Overlay?

    val pageViewController: ViewController

    val navigationBarController: NavigationBarController?

    fun decideNavigationPolicy(
        url: Uri,
        route: Route?): WebNavigationPolicy? {
            return null
    }

    fun cachePreviousPage(page: Page) {}

    fun unload() {}

    fun resetCache() {}

    fun serialize(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("class", javaClass.canonicalName)
        return obj
    }

    companion object {

        fun deserialize(
            globals: Globals,
            activity: MainActivity,
            json: JsonElement): Page? {
                val obj = json.safeObject ?: return null
                val pageClassName = obj["class"]?.safeString ?: return null
                // An unknown class name yields null, so NavigationState drops that overlay and all
                // after it.
                val pageClass = try {
                    Class.forName(pageClassName)
                } catch (e: Exception) {
                    return null
                }

                return try {
                    pageClass.getMethod("deserialize",
                        Globals::class.java,
                        MainActivity::class.java,
                        JsonObject::class.java
                    ).invoke(null, globals, activity, obj) as? Page
                }catch(e: Exception) {
                    // Reached only when the static method is missing or throws; a result that is
                    // not a Page gives null without trying the constructor.
                    try {
                        pageClass.getConstructor(
                            Globals::class.java,
                            MainActivity::class.java
                        ).newInstance(globals, activity) as? Page
                    } catch (e: Exception) {
                        // When both attempts fail, the failure is logged with the class name and
                        // null is returned.
                        Timber.e(RuntimeException("Deserializing page failed: " + pageClassName))
                        null
                    }
                }.also {
                    return it
                }
        }
    }
}
