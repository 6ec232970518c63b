/*
 * Keeps a per-install identifier in private shared preferences, stored AES-encrypted, with that
 * AES key itself stored RSA-encrypted by the EncryptionKeys pair under a fixed keystore alias.
 * writeUUID and readUUID must share that alias, the preference entries and the cipher
 * transformation. getUuid tries reading first and only creates a random UUID when nothing is
 * stored.
 */
package com.selretor.loco2.util

import android.content.Context
import android.provider.Settings
import android.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec
import timber.log.Timber

class DeviceId(val context: Context) {
    private val preferencesName = "device_id"
    private val deviceIdEntry = "device_id"
    private val securityKeyEntry = "security_key"
    private val keyAlias = "device_id_key_alias"

    /**
     * Returns the stored id, or creates and stores a random one on first call. Any exception is
     * logged and the device's Settings.Secure.ANDROID_ID value is returned.
     */
    fun getUuid(): String = try {
        val readDeviceId = readUUID()
        if (readDeviceId != null) {
            Timber.d("Read deviceId: %s", readDeviceId)
            readDeviceId
        } else {
            val writeDeviceId = UUID.randomUUID().toString()
            writeUUID(writeDeviceId)
            Timber.d("Written deviceId: %s", writeDeviceId)
            writeDeviceId
        }
    } catch (e: Exception) {
        Timber.e(e, "Encryption error.")
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun readUUID(): String? {
        val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        // With no stored key there is nothing to decrypt, so null makes getUuid create a new id.
        val encryptedKey = preferences.getString(securityKeyEntry, null) ?: return null
        val keysToDecryptKey = Base64.decode(encryptedKey, Base64.DEFAULT)
        val decryptionKeys = EncryptionKeys.loadOrGenerateKeys(context, keyAlias)
        val key = decryptionKeys.decrypt(keysToDecryptKey)
        val uuidEncrypted = preferences.getString(deviceIdEntry, null) ?: return null
        val encrypted = Base64.decode(uuidEncrypted, Base64.DEFAULT)
        val keySpec = SecretKeySpec(key, 0, key.size, "AES")
        // Plain "AES" uses the provider's default mode and padding, which must match writeUUID for
        // decryption to succeed.
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        return String(cipher.doFinal(encrypted))
    }

    fun writeUUID(uuid: String) {
        var keyGenerator = KeyGenerator.getInstance("AES")
        // Each write makes a fresh 128-bit key, so the key and id entries must always be replaced
        // together.
        keyGenerator.init(128)
        val key = keyGenerator.generateKey()
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encryptedUuid = Base64.encodeToString(cipher.doFinal(uuid.toByteArray()), Base64.DEFAULT)
        val encryptionKeys = EncryptionKeys.loadOrGenerateKeys(context, keyAlias)
        val encryptedKey = Base64.encodeToString(encryptionKeys.encrypt(key.encoded), Base64.DEFAULT)
        // Both entries go in one edit, keeping each stored key paired with the id it encrypted.
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()
            .putString(securityKeyEntry, encryptedKey)
            .putString(deviceIdEntry, encryptedUuid)
            .apply()
    }
}
