// Stand-in for the device keystore ("AndroidKeyStore"), part of the device, which Robolectric
// lacks: a JCA provider with just what util/EncryptionKeys uses (KeyStore load, getEntry,
// deleteEntry; an RSA KeyPairGenerator initialised with a KeyGenParameterSpec). Keys stay in
// memory for the life of the provider, so a new provider is a new device. The host installs it
// (the start command and the tests), never the app's own code.
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "Stand-in for the device keystore") {
    private val keyEntries = HashMap<String, KeyStore.PrivateKeyEntry>()

    init {
        putService(object : Provider.Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store(keyEntries)
        })
        putService(object : Provider.Service(this, "KeyPairGenerator", "RSA", Generator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Generator(keyEntries)
        })
    }

    companion object {
        private const val NAME = "AndroidKeyStore"

        /** Installs a new, empty keystore in place of an earlier one: a fresh device. */
        @JvmStatic
        fun install() {
            Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    private class Store(private val entries: MutableMap<String, KeyStore.PrivateKeyEntry>) : KeyStoreSpi() {
        /**
         * Accepts any stream and password, unlike the device keystore, which refuses a non-null
         * stream.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}

        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            entries[alias]

        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }

        /**
         * These throw here, while the device keystore answers them (for example aliases,
         * containsAlias and getCertificate).
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = unsupported()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = unsupported()
        override fun engineGetCertificate(alias: String): Certificate? = unsupported()
        override fun engineGetCreationDate(alias: String): Date? = unsupported()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineAliases(): Enumeration<String> = unsupported()
        override fun engineContainsAlias(alias: String): Boolean = unsupported()
        override fun engineSize(): Int = unsupported()
        override fun engineIsKeyEntry(alias: String): Boolean = unsupported()
        override fun engineIsCertificateEntry(alias: String): Boolean = unsupported()
        override fun engineGetCertificateAlias(cert: Certificate): String? = unsupported()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
    }

    private class Generator(private val entries: MutableMap<String, KeyStore.PrivateKeyEntry>) : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun initialize(keysize: Int, random: SecureRandom?) = unsupported()

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("Not initialised with a KeyGenParameterSpec")
            val generator = KeyPairGenerator.getInstance("RSA")
            // Only the spec's alias and algorithm parameters are used. Its purposes, key size,
            // validity and other settings are ignored, whereas the device keystore applies them.
            // The private key also stays extractable here.
            generator.initialize(spec.algorithmParameterSpec)
            val pair = generator.generateKeyPair()
            entries[spec.keystoreAlias] = KeyStore.PrivateKeyEntry(pair.private, arrayOf(KeyCertificate(pair.public)))
            return pair
        }
    }

    /** The self-signed certificate of a generated pair, holding only its public key. */
    private class KeyCertificate(private val key: PublicKey) : Certificate(NAME) {
        override fun getPublicKey(): PublicKey = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey?) = unsupported()
        override fun verify(key: PublicKey?, sigProvider: String?) = unsupported()
        override fun toString(): String = "$NAME certificate of $key"
    }
}

private fun unsupported(): Nothing = throw UnsupportedOperationException("Not used by the app")
