/*
 * Declares network calls whose default bodies invoke the callback at once with failure, so
 * implementers override only what they support; the Result overload reports an error message
 * instead.
 */
package com.selretor.loco2.util

import android.net.Uri
import java.util.HashMap

interface IRestClient {
    fun downloadString(uri: Uri, callback: (Boolean, String?) -> Unit) {
        callback(false, null)
    }

    fun downloadData(uri: Uri, callback: (Boolean, ByteArray?) -> Unit) {
        callback(false, null)
    }

    fun downloadData(uri: Uri, headerFields: HashMap<String, String>?, callback: (Result<ByteArray>) -> Unit) {
        callback(Result.Err("not implemented"))
    }

    fun postData(uri: Uri, data: HashMap<String, String>, callback: (Boolean, ByteArray?) -> Unit) {
        callback(false, null)
    }
}
