package com.selretor.loco2.native_storage

import com.selretor.loco2.util.Result

/**
 * Storage interface for files
 */
interface FileStorage {
    /**
     * This method will download a file from url if it doesn't exist on the storage.
     * Completion receives the URL of the file in local storage.
     */
    fun get(url: String, name: String, mediatype: String, completion: (Result<String>) -> Unit)

    /**
     * Will return all file names stored
     */
    fun files(): Set<String>

    /**
     * Deletes stored file.
     * @return If deletion was successful
     */
    fun delete(name: String): Boolean

    /**
     * Deletes all files.
     * @return If successful, otherwise not all files were deleted
     */
    fun clear(): Boolean
}
