package com.selretor.loco2.native_storage

import android.content.Context
import android.net.Uri
import com.selretor.loco2.util.DeviceId
import com.selretor.loco2.util.IRestClient
import com.selretor.loco2.util.Result
import java.io.File
import java.io.FileOutputStream
import timber.log.Timber

/**
 * Implementation for caching API files for web application
 *
 * @property context Android context
 * @property restClient network client
 * @param storageName String name for the storage directory
 */
class LocalFileStorage(
    private val context: Context,
    private val restClient: IRestClient,
    private val storageName: String
) : FileStorage {

    /**
     * Allows only letters, digits, underscore, dot and hyphen, so "photo_1.png" passes while
     * "dir/photo.png" and an empty name are rejected.
     */
    private val fileNameRex = "^[\\w._-]+$".toRegex()
    private val deviceId: String = DeviceId(context).getUuid()

    init {
        createStorageDir()
    }

    override fun files(): Set<String> {
        return try {
            // list() returns null when the directory is missing or unreadable; the exception from
            // !! then falls to the catch and yields an empty set.
            storageDir().list()!!.toSet()
        } catch (e: Exception) {
            Timber.e(e)
            setOf()
        }
    }

    override fun get(
        url: String,
        name: String,
        mediatype: String,
        completion: (Result<String>) -> Unit
    ) {
        if (!validateName(name)) {
            completion(Result.Err("Invalid file name: '$name'"))
            return
        }

        val file = storedFile(name)
        // An existing file is returned without contacting the network, so a stored name is not
        // downloaded again.
        if (file.exists()) {
            completion(Result.Ok(fileUrl(file)))
        } else {
            Timber.d("Downloading file: %s", url)
            try {
                // Errors thrown by this call itself land in the catch below, while download
                // failures arrive in the callback as Result.Err.
                restClient.downloadData(
                    uri = Uri.parse(url),
                    headerFields = hashMapOf("X-API-DeviceId" to deviceId),
                    callback = { result ->
                        when (result) {
                            is Result.Err -> completion(result)
                            is Result.Ok -> {
                                val storedFile = store(name, result.value)
                                when (storedFile) {
                                    is Result.Err -> completion(Result.Err(storedFile.exception))
                                    is Result.Ok -> {
                                        completion(Result.Ok(fileUrl(storedFile.value)))
                                    }
                                }
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                Timber.e(e)
                completion(Result.Err(e))
            }
        }
    }

    private fun fileUrl(file: File): String {
        return "file://" + file.absolutePath
    }

    override fun delete(name: String): Boolean {
        if (!validateName(name)) {
            return false
        }

        return try {
            storedFile(name).delete()
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    override fun clear(): Boolean {
        // The sequence is lazy and all stops at the first false, so files after the first failed
        // deletion are left in place and the result is false.
        return files().asSequence().map { delete(it) }.all { it }
    }

    private fun validateName(name: String) =
        name.matches(fileNameRex).also {
            if (!it) {
                Timber.e("Invalid file name requested: '$name'")
            }
        }

    private fun store(name: String, bytes: ByteArray): Result<File> {
        val file = storedFile(name)

        return try {
            // FileOutputStream replaces any earlier content, and use closes the stream even when
            // write throws.
            FileOutputStream(file).use { fileOutputStream ->
                fileOutputStream.write(bytes)
            }
            Result.Ok(file)
        } catch (e: Exception) {
            Timber.e(e)
            // A partly written file would be reused by name, so it is removed.
            file.delete()
            Result.Err("Saving file failed: " + e.localizedMessage)
        }
    }

    private fun storedFile(name: String) = File(storageDir(), name)

    private fun storageDir() = File(context.filesDir, storageName)

    private fun createStorageDir() {
        val directory = storageDir()
        try {
            // A failure here is only logged, so later writes fail in store instead.
            val created = directory.exists() || directory.mkdirs()
            if (!created) {
                Timber.e(RuntimeException("Creating storage directory failed"))
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
