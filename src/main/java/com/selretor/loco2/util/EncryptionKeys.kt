package com.selretor.loco2.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal
import timber.log.Timber

/**
 * Used to create and manage keys that can be used to encrypt data using the Android
 * key store.
 * @param context The application's context.
 * @param keyPair The private and public keys that will be used for encryption.
 */
class EncryptionKeys(val context: Context, private val keyPair: KeyPair) {
    companion object {

        private const val keyStoreType = "AndroidKeyStore"

        /**
         * Loads an existing pair of encryption keys, or generates and loads new ones, with the supplied alias.
         * @param context The application's context.
         * @param keyAlias The alias to use when searching for existing keys.
         */
        fun loadOrGenerateKeys(context: Context, keyAlias: String): EncryptionKeys {
            var keyPair: KeyPair? = getKeyPair(keyAlias)
            if (keyPair == null) {
                // KeyGenParameterSpec needs API 23. Older devices take the KeyPairGeneratorSpec
                // path instead.
                keyPair = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    createKeysM(keyAlias)
                else
                    createKeysJBMR2(context, keyAlias)
            }
            return EncryptionKeys(context, keyPair)
        }

        /**
         * Deletes the keys with the provided alias from the Android keystore.
         * @param alias The alias of the keys to delete.
         */
        fun deleteKeys(alias: String) {
            val keyStore = KeyStore.getInstance(keyStoreType)
            // The Android keystore takes no input stream, but it still has to be loaded before
            // use.
            keyStore.load(null)
            keyStore.deleteEntry(alias)
        }

        /**
         * Returns null when the alias is absent or is not a private key entry. The public key
         * comes from the stored certificate.
         */
        private fun getKeyPair(alias: String): KeyPair? {
            val keyStore = KeyStore.getInstance(keyStoreType)
            keyStore.load(null)
            val entry = keyStore.getEntry(alias, null) ?: return null
            if (entry !is KeyStore.PrivateKeyEntry) {
                Timber.e("Unable to get a private key from the entry with alias: %s", alias)
                return null
            }
            val privateKey = entry.privateKey
            val publicKey = entry.certificate.publicKey
            return KeyPair(publicKey, privateKey)
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private fun createKeysJBMR2(context: Context, alias: String): KeyPair {
            val start = GregorianCalendar()
            val end = GregorianCalendar()
            // The self-signed certificate is valid from now for 30 years.
            end.add(Calendar.YEAR, 30)
            val builder = KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=$alias CA Certificate"))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode().toLong())))
                .setStartDate(start.time)
                .setEndDate(end.time)
            val spec = builder.build()
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            generator.initialize(spec)
            return generator.generateKeyPair()
        }

        @TargetApi(Build.VERSION_CODES.M)
        private fun createKeysM(alias: String): KeyPair {
            // Both purposes are set because encrypt uses the public key and decrypt uses the
            // private key.
            val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT or
                    KeyProperties.PURPOSE_ENCRYPT)
                .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4))
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384,
                    KeyProperties.DIGEST_SHA512)
            val spec = builder.build()
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            generator.initialize(spec)
            return generator.generateKeyPair()
        }
    }

    /**
     * Encrypts the provided data using the public key.
     * @param contentToEncrypt
     */
    fun encrypt(contentToEncrypt: ByteArray): ByteArray {
        val cipher = getCipher()
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.public)
        return cipher.doFinal(contentToEncrypt)
    }

    /**
     * Decrypts the provided data using the private key.
     * @param contentToDecrypt
     */
    fun decrypt(contentToDecrypt: ByteArray): ByteArray {
        val cipher = getCipher()
        cipher.init(Cipher.DECRYPT_MODE, keyPair.private)
        return cipher.doFinal(contentToDecrypt)
    }

    /**
     * Suppresses the lint check on this transformation string.
     */
    @SuppressLint("GetInstance")
    private fun getCipher() = Cipher.getInstance("RSA/ECB/PKCS1Padding")
}
