/*
 * Builds OkHttp requests that carry WebView cookies, optional caller headers and, for staging or
 * custom debug endpoints, a fixed Authorization header, then runs them asynchronously. Every
 * public method goes through the four-argument download, which reports a success flag, raw bytes
 * and a charset name. The public overloads reshape that report into a Result, a byte array, a
 * decoded string or a form POST reply. Callbacks are posted to the given handler, so callers
 * receive results on the handler's thread, not on the OkHttp worker thread.
 */
package com.selretor.loco2.util

import android.net.Uri
import android.os.Handler
import android.util.Log
import android.webkit.CookieManager
import com.selretor.loco2.debug.DebugEndpoint
import com.selretor.loco2.debug.DebugPreferences
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import timber.log.Timber

class RestClient(
    private val httpClient: OkHttpClient,
    private val cookieManager: CookieManager,
    val handler: Handler,
    private val debugPreferences: DebugPreferences?
) : IRestClient {

    private fun buildRequest(
        uri: Uri,
        headerFields: HashMap<String, String>?,
        body: RequestBody?
    ): Request {

        val reqBuilder = Request.Builder().url(uri.toString())

        val currentCookies = cookieManager.getCookie(uri.toString())
        // Only the STAGING and CUSTOM debug endpoints get this header; a null debugPreferences or
        // any other endpoint leaves the token null.
        val basicAuthToken = when (debugPreferences?.endpoint) {
            DebugEndpoint.STAGING, DebugEndpoint.CUSTOM -> DebugPreferences.stagingHeaderAuthorization
            else -> null
        }

        basicAuthToken?.let {
            reqBuilder.addHeader("Authorization", it)
        }

        // Caller headers are added after Authorization, and addHeader appends rather than
        // replaces, so a caller-supplied Authorization header is sent as a second header of that
        // name.
        headerFields?.map {
            reqBuilder.addHeader(it.key, it.value)
        }

        // The cookie store is read for each request, so requests share the WebView's session; a
        // null value means there is no cookie for this URL.
        if (currentCookies != null) {
            reqBuilder.addHeader("Cookie", cookieManager.getCookie(uri.toString()))
        }

        // Without a body the builder keeps OkHttp's default GET; any body turns the request into a
        // POST.
        body?.let {
            reqBuilder.post(it)
        }

        return reqBuilder.build()
    }

    private fun download(
        uri: Uri,
        headerFields: HashMap<String, String>?,
        body: RequestBody?,
        callback: (Boolean, ByteArray?, String?) -> Unit
    ) {
        // enqueue returns at once, and one of the two overrides below runs later on an OkHttp
        // thread.
        httpClient.newCall(buildRequest(uri, headerFields, body)).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Timber.d("Request failed: %s", Log.getStackTraceString(e))
                    respond(false, null, null)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Non-2xx statuses count as failure, and the response is closed here because
                    // its body is never read.
                    if (!response.isSuccessful) {
                        Timber.w("Request failed: %s", response)
                        response.close()
                        respond(false, null, null)
                        return
                    }

                    try {
                        with(response.body!!) {
                            val bytes = bytes()
                            val type = contentType()
                            val charset = Charset.forName("UTF-8")
                            // charset(charset) returns the UTF-8 default when Content-Type has no
                            // charset parameter: "text/html" gives "UTF-8", while "text/plain;
                            // charset=ISO-8859-1" gives "ISO-8859-1".
                            val encoding = if (type != null) {
                                type.charset(charset)!!.name()
                            } else {
                                charset.name()
                            }
                            respond(true, bytes, encoding)
                        }
                    } catch (e: IOException) {
                        Timber.w(e, "Request failed")
                        respond(false, null, null)
                    }
                }

                // Posting to the handler moves the caller's callback onto the handler's thread.
                private fun respond(success: Boolean, bytes: ByteArray?, charset: String?) {
                    val runnable = Runnable { callback(success, bytes, charset) }
                    handler.post(runnable)
                }
            }
        )
    }

    private fun download(uri: Uri, callback: (Boolean, ByteArray?, String?) -> Unit) {
        download(uri, null, null, callback)
    }

    override fun downloadData(
        uri: Uri,
        headerFields: HashMap<String, String>?,
        callback: (Result<ByteArray>) -> Unit
    ) {
        // On success, download always passes the bytes it read, so data is non-null here; a
        // failure becomes an Err that wraps a RuntimeException.
        download(uri, headerFields, null) { success, data, _ ->
            val result: Result<ByteArray> = if (success) {
                Result.Ok(data!!)
            } else {
                Result.Err("Download failed")
            }
            callback(result)
        }
    }

    override fun downloadData(uri: Uri, callback: (Boolean, ByteArray?) -> Unit) {
        download(uri) { success, data, _ ->
            callback(success, data)
        }
    }

    override fun downloadString(uri: Uri, callback: (Boolean, String?) -> Unit) {
        download(uri) { success, data, charsetName ->
            if (!success || data == null || charsetName == null) {
                callback(false, null)
                return@download
            }

            try {
                val charset = Charset.forName(charsetName)
                val result = String(data, charset)
                callback(true, result)
            } catch (e: UnsupportedEncodingException) {
                Timber.e(e, "Decoding response failed")
                callback(false, null)
            }
        }
    }

    override fun postData(
        uri: Uri,
        data: HashMap<String, String>,
        callback: (Boolean, ByteArray?) -> Unit
    ) {
        // Each map entry becomes a form-encoded field, and the non-null body makes the request a
        // POST.
        val formBody = FormBody.Builder()
        data.map { (key, value) -> formBody.add(key, value) }

        download(uri, null, formBody.build()) { success, bytes, _ ->
            callback(success, bytes)
        }
    }
}
