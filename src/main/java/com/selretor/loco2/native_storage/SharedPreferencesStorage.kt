package com.selretor.loco2.native_storage

import android.content.SharedPreferences

/**
 * JsonStorage kept in SharedPreferences, one string entry per key.
 */
class SharedPreferencesStorage(private val preferences: SharedPreferences) : JsonStorage {
    override fun keys(): Set<String> = preferences.all.keys.toSet()

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun set(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun delete(key: String) = preferences.edit().remove(key).apply()

    override fun clear() = preferences.edit().clear().apply()
}
