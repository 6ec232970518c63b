/*
 * Keeps the chosen debug endpoint and root URI in a private SharedPreferences file. They are
 * exposed as the endpoint and rootUri properties, whose getters read the file on every access and
 * whose setters write through apply.
 */
package com.selretor.loco2.debug

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

class DebugPreferences(
    private val applicationContext: Context,
    private val defaultRootUri: Uri
) {
    private val debugPreferencesName = "debug"
    private val rootUrlKey = "root_url"
    private val endpointKey = "endpoint"

    private val preferences: SharedPreferences
        get() {
            return applicationContext.getSharedPreferences(debugPreferencesName, Context.MODE_PRIVATE)
        }

    private fun getDebugEndpoint(): DebugEndpoint {
        // A missing or unrecognised stored name falls back to PRODUCTION, for example a value
        // saved under a constant that was later renamed.
        val string = preferences.getString(endpointKey, null) ?: return DebugEndpoint.PRODUCTION

        return try {
            DebugEndpoint.valueOf(string)
        } catch (e: IllegalArgumentException) {
            DebugEndpoint.PRODUCTION
        }
    }

    private fun setDebugEndpoint(endpoint : DebugEndpoint) {
        val editor = preferences.edit()
        editor.putString(endpointKey, endpoint.name)
        editor.apply()
    }

    var endpoint : DebugEndpoint
        get() = getDebugEndpoint()
        set(value) = setDebugEndpoint(value)

    private fun getDebugUri(): Uri {
        // Without a stored value, the defaultRootUri given to the constructor is returned.
        val string = preferences.getString(rootUrlKey, null) ?: return defaultRootUri

        return Uri.parse(string)
    }

    private fun setDebugUri(uri: Uri?) {
        val editor = preferences.edit()
        when (uri != null) {
            true -> editor.putString(rootUrlKey, uri.toString())
            // Null clears the key, so later reads return defaultRootUri again.
            false -> editor.remove(rootUrlKey)
        }
        editor.apply()
    }

    var rootUri : Uri
        get() = getDebugUri()
        set(value) = setDebugUri(value)

    companion object {
        public var stagingHeaderAuthorization = ""
        public var stagingUsername = ""
        public var stagingPassword = ""
    }
}
