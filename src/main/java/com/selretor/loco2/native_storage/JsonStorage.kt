/*
 * Defines string key-value storage with listing, lookup, update and removal.
 */
package com.selretor.loco2.native_storage

interface JsonStorage {
    fun keys(): Set<String>
    fun get(key: String): String?
    fun set(key: String, value: String)
    fun delete(key: String)
    fun clear()
}
