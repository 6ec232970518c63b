/*
 * Nullable accessors for Gson elements: each returns the typed value only when the element is of
 * the matching kind, else null, so callers can chain with ?. instead of catching type errors.
 */
package com.selretor.loco2.extensions

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

val JsonElement.safeObject: JsonObject?
    get() {
        return if (isJsonObject) asJsonObject else null
    }

val JsonElement.safeArray: JsonArray?
    get() {
        return if (isJsonArray) asJsonArray else null
    }

val JsonElement.safeString: String?
    get() {
        return if (isJsonPrimitive) asString else null
    }

/**
 * Only the element kind is checked, so a string primitive still goes to Gson's numeric parse.
 */
val JsonElement.safeInt: Int?
    get() {
        return if (isJsonPrimitive) asInt else null
    }
