/*
 * Exposes JSON key-value storage and file caching to JavaScript in a WebView through
 * JavascriptInterface methods. Each call carries a promise id from the page; the method checks its
 * arguments, runs the storage operation and answers through resolve, which evaluates a call to
 * window.nativeStorage.resolve with the id, a success flag and a value. A null promise id ends the
 * call with no answer. Other missing arguments settle the promise with success false and "Invalid
 * parameters".
 */
package com.selretor.loco2.native_storage

import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.selretor.loco2.util.Result
import com.selretor.loco2.web_view.WebJavascriptEvaluatorDelegate

/**
 * Storage for JSON data and files.
 * Methods to store and get data and files and checking what is stored
 *
 * @property jsonStorage Storage used for storing JSON data (JSON pairs). Eg. small amount of data for storing configurations.
 * @property fileStorage Delegate class use to store downloaded files
 * @property delegate WebView delegate to evaluate javascript code NativeStorage functions
 */

class NativeStorage(
    private val jsonStorage: JsonStorage,
    private val fileStorage: FileStorage,
    private val delegate: WebJavascriptEvaluatorDelegate
) {

    @JavascriptInterface
    fun keys(promiseId: String?) {
        promiseId ?: return
        // Gson serializes the set of keys as a JSON array.
        resolve(promiseId, true, jsonStorage.keys())
    }

    @JavascriptInterface
    fun get(promiseId: String?, key: String?) {
        promiseId ?: return
        if (key == null) {
            resolve(promiseId, false, "Invalid parameters")
            return
        }

        val value = jsonStorage.get(key)
        // A missing key resolves with success false and an error message in place of the value.
        resolve(promiseId, value != null, value ?: "Couldn't find key: '$key'")
    }

    @JavascriptInterface
    fun set(promiseId: String?, key: String?, value: String?) {
        promiseId ?: return
        if (key == null || value == null) {
            resolve(promiseId, false, "Invalid parameters")
            return
        }

        jsonStorage.set(key, value)
        resolve(promiseId, true)
    }

    @JavascriptInterface
    fun delete(promiseId: String?, key: String?) {
        promiseId ?: return
        if (key == null) {
            resolve(promiseId, false, "Invalid parameters")
            return
        }

        jsonStorage.delete(key)
        resolve(promiseId, true)
    }

    @JavascriptInterface
    fun clear(promiseId: String?) {
        promiseId ?: return
        jsonStorage.clear()
        resolve(promiseId, true)
    }

    @JavascriptInterface
    fun files(promiseId: String?) {
        promiseId ?: return
        resolve(promiseId, true, fileStorage.files())
    }

    @JavascriptInterface
    fun getFile(promiseId: String?, url: String?, name: String?, mediatype: String?) {
        promiseId ?: return
        if (url == null || name == null || mediatype == null) {
            resolve(promiseId, false, "Invalid parameters")
            return
        }

        // The promise is resolved from the completion, which may run after this method returns,
        // for example once a download finishes.
        fileStorage.get(url, name, mediatype) { result ->
            when (result) {
                is Result.Err -> resolve(promiseId, false, result.exception.message)
                is Result.Ok -> resolve(promiseId, true, result.value.toString())
            }
        }
    }

    @JavascriptInterface
    fun deleteFile(promiseId: String?, name: String?) {
        promiseId ?: return
        if (name == null) {
            resolve(promiseId, false, "Invalid parameters")
            return
        }

        val deleted = fileStorage.delete(name)
        // On success the value is null, which Gson writes as the literal null.
        resolve(promiseId, deleted, if (!deleted) "Couldn't delete a file" else null)
    }

    @JavascriptInterface
    fun clearFiles(promiseId: String?) {
        promiseId ?: return
        val deleted = fileStorage.clear()
        resolve(promiseId, deleted, if (!deleted) "Couldn't clear files" else null)
    }

    /**
     * Every argument goes through Gson, so strings become quoted and escaped JavaScript literals;
     * for promise id "p1", true and ["a"] the script is window.nativeStorage.resolve("p1", true,
     * ["a"]).
     */
    private fun resolve(promiseId: String, success: Boolean, value: Any? = null) {
        val gson = Gson()
        val promise = gson.toJson(promiseId)
        val successString = gson.toJson(success)
        val result = gson.toJson(value)
        val jsString = "window.nativeStorage.resolve($promise, $successString, $result)"
        delegate.evaluateJavascript(jsString)
    }
}
