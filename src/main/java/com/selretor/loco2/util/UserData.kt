package com.selretor.loco2.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.selretor.loco2.extensions.safeString
import com.selretor.loco2.main.Globals

class UserData(private val userId: Int, val name: String, private val email: String?) {

    companion object {
        /**
         * "user_id" and "name" must be present; if either is missing, the chained accessor call
         * throws. A missing or null "email" gives a null email.
         */
        private fun fromJson(json: JsonElement): UserData {

            json.asJsonObject.let {
                val userID = it.get("user_id").asInt
                val name = it.get("name").asString
                val email = it.get("email")?.safeString

                return UserData(userID, name, email)
            }
        }

        fun fromJson(jsonString: String): UserData {
            val json = JsonParser.parseString(jsonString)

            return fromJson(json)
        }
    }

    private fun signedIn(): Boolean {
        // A user id of 0 means not signed in.
        return userId != 0
    }

    fun apply(globals: Globals) {
        globals.currentUserId = userId

        // Fetching the token is asynchronous, so registration happens after apply has returned.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            // The listener runs once the task is complete, successful or not.
            if (it.isSuccessful) {
                globals.pushNotificationsManager.registerToken(it.result.toString())
            } else {
                FirebaseCrashlytics.getInstance().recordException(it.exception!!)
            }
        }

        // Signed-out users get an empty Crashlytics user id instead of 0.
        FirebaseCrashlytics.getInstance().setUserId(if (signedIn()) {
            userId.toString()
        } else {
            ""
        })
    }
}
