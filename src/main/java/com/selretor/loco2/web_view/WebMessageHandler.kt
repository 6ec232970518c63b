/*
 * Parses JSON messages from the web page and dispatches them by their method field: to the
 * delegate, to user data in globals, or back to the page as JavaScript. WebJavascriptInterface
 * calls handleMessage on the UI thread. A message with an id is treated as a promise. The handlers
 * that take resolve answer it by running Loco2.nativeApp.resolve with that id, a success flag and
 * a value. Unknown methods are recorded as exceptions in Crashlytics.
 */
package com.selretor.loco2.web_view

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selretor.loco2.R
import com.selretor.loco2.main.Globals
import com.selretor.loco2.util.UserData
import timber.log.Timber

/*

spaLoadingFinished
hideLoader
showLoader {type} -> processing_order -> Processing Order, booking -> Adding to Basket, processing_payment -> Processing Payment
updateUserData {data}
pushNotifications {json: string} Json array with {type, message}
setOverlayTitleBar {visible, title}
getPushNotificationsState
requestPushNotificationsAuthorization
newAssetsAvailable

 */

class WebMessageHandler(
    val globals: Globals,
    private val context: Context,
    private val delegate: WebMessageHandlerDelegate
) {
    private fun spaLoadingFinished() {
        delegate.spaLoadingFinished()
    }

    private fun hideLoader() {
        // The hide is posted to the main thread with a 300 ms delay and is never cancelled, so a
        // showLoader that arrives inside that delay is still hidden afterwards.
        Handler(Looper.getMainLooper()).postDelayed({ delegate.hideLoader() }, 300L)
    }

    private fun showLoader(json: JsonObject) {
        // Any other type value gives null, and the elvis return then shows no loader at all.
        val message = when(json["type"].asString) {
            "booking" -> context.getString(R.string.pulsating_loader_adding_to_basket)
            "processing_payment" -> context.getString(R.string.pulsating_loader_processing_payment)
            "processing_order" -> context.getString(R.string.pulsating_loader_processing_order)
            else -> null
        } ?: return

        delegate.showLoader(message, WebLoaderViewController.Mode.PULSATING)
    }

    private fun updateUserData(json: JsonObject) {
        // toString turns the data element back into a JSON string, which UserData.fromJson parses
        // before the result is applied to globals.
        val data = json["data"].toString()
        Timber.d("Received user data: %s", data)
        UserData.fromJson(data).apply(globals)
    }

    private fun pushNotifications(json: JsonObject) {
        val gson = Gson()

        // The json field holds a JSON array encoded as a string, so it has to be parsed a second
        // time here.
        val jsonArray = JsonParser.parseString(json["json"].asString).asJsonArray

        for (item in jsonArray) {
            // An item without a type or message ends the whole loop, so later items are not flashed.
            val type = item.asJsonObject["type"] ?: return
            // Gson writes type and message as JSON literals, so quotes stay escaped inside the
            // script; for example, the message He said "hi" becomes "He said \"hi\"".
            val typeJson = gson.toJson(type)
            val message = item.asJsonObject["message"]?.asString ?: return
            val messageJson = gson.toJson(message)
            val script = "Loco2.nativeApp.flash($typeJson,$messageJson)"
            // The script runs on the current SPA view controller rather than through the delegate;
            // if there is none, the flash is silently dropped.
            globals.currentSpaViewController?.evaluateJavascript(script, null)
        }
    }

    private fun setOverlayTitleBar(json: JsonObject) {
        val visible = json["visible"].asBoolean
        // A JSON null title reaches the delegate as a Kotlin null.
        val title = if (json["title"].isJsonNull) null else json["title"].asString
        delegate.setOverlayTitleBar(visible, title)
    }

    private fun getPushNotificationsState(resolve: ((Boolean, Any) -> Unit)?) {
        if (resolve == null) {
            return
        }

        val state = if (globals.pushNotificationsManager.areNotificationsAllowed(context)) {
            PushNotificationsState.ENABLED
        } else {
            PushNotificationsState.DISABLED
        }

        resolve(true, state.rawValue)
    }

    private fun requestPushNotificationsAuthorization(resolve: ((Boolean, Any) -> Unit)?) {
        if (resolve == null) {
            return
        }

        // The value the delegate passes to its callback becomes the promise result; if the
        // delegate never calls back, as its default does not, the promise stays pending.
        delegate.showNotificationsSettings { value ->
            resolve(true, value)
        }
    }

    enum class PushNotificationsState(val rawValue: String) {
        DISABLED("disabled"),
        ENABLED("enabled")
    }

    private fun resolvePromise(promiseId: String, success: Boolean, value: Any) {
        val gson = Gson()

        val promiseIdJson = gson.toJson(promiseId)
        val successJson = gson.toJson(success) ?: "false"
        val valueJson = gson.toJson(value) ?: "null"

        // For example, id "a1", success true and value "enabled" give
        // Loco2.nativeApp.resolve("a1",true,"enabled").
        val script = String.format("Loco2.nativeApp.resolve(%s,%s,%s)", promiseIdJson, successJson, valueJson)
        delegate.evaluateJavascript(script)
    }

    private fun recordUnknownMessageError(method: String) {
        val exception = Exception("Unknown message: $method")
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    fun handleMessage(jsonString: String) {
        val json = JsonParser.parseString(jsonString).asJsonObject

        val promiseId = json["id"]?.asString
        // Without an id there is no promise to answer, so resolve is null and the promise-based
        // handlers return early.
        val resolve: ((Boolean, Any) -> Unit)? = if (promiseId == null) null else { success, value -> resolvePromise(promiseId, success, value) }

        val method = json["method"].asString
        when(method) {
            "spaLoadingFinished" -> spaLoadingFinished()
            "hideLoader" -> hideLoader()
            "showLoader" -> showLoader(json)
            "updateUserData" -> updateUserData(json)
            "pushNotifications" -> pushNotifications(json)
            "setOverlayTitleBar" -> setOverlayTitleBar(json)
            "getPushNotificationsState" -> getPushNotificationsState(resolve)
            "requestPushNotificationsAuthorization" -> requestPushNotificationsAuthorization(resolve)
            "newAssetsAvailable" -> delegate.newAssetsAvailable()
            else -> recordUnknownMessageError(method)
        }
    }
}
