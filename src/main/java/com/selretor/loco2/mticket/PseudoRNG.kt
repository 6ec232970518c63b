/*
 * Generates pseudo-random bytes from an AES cipher in ECB mode without padding, set up once at
 * construction, plus a 16-byte chaining block that each step encrypts in place. Callers reset the
 * chaining block, feed in up to 16 bytes at a time through stirRand, then draw a 32-bit value with
 * nextRand. Both public paths go through the private block filler.
 */
package com.selretor.loco2.mticket

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import java.security.InvalidKeyException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class PseudoRNG {
    private val aesKeyLength = 32
    private val aesBlockSize = 16

    private var aes: Cipher
    private var aesKey = ByteArray(this.aesKeyLength)
    private var aesIV = ByteArray(this.aesBlockSize)

    private var trace = false

    init {
        val skeySpec = SecretKeySpec(this.aesKey, "AES")

        try {
            this.aes = Cipher.getInstance("AES/ECB/NoPadding")
            this.aes.init(Cipher.ENCRYPT_MODE, skeySpec)
        } catch (err: InvalidKeyException) {
            // A rejected key and any other setup failure both end as IllegalStateException.
            throw IllegalStateException("Could not initialise RNG - have you patched Java with the JCE Unlimited Strength Jurisdiction Policy Files to allow full strength crypto?", err)
        } catch (e: Exception) {
            throw IllegalStateException("Could not initialise RNG", e)
        }
    }

    fun reset() {
        // Discards everything stirred so far.
        this.aesIV = ByteArray(this.aesBlockSize)
    }

    fun stirRand(stir: ByteArray) {
        if (stir.size > this.aesBlockSize) {
            val exception = StirRandException(stirLength = stir.size)
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw exception
        }

        (0 until stir.size).forEach { index ->
            this.aesIV[index] = (this.aesIV[index].toInt() xor stir[index].toInt()).toByte()
        }
        // After the input is XORed in, two block passes refill all 32 key bytes and advance the
        // chaining block.
        this.nextRand(this.aesKey, 0, this.aesKey.size)
    }

    fun nextRand(): Int {
        val bb = ByteArray(4)
        this.nextRand(bb, 0, bb.size)
        if (this.trace) Timber.d("here: %s", hexDump(bb))
        // The bytes are assembled little-endian, so the top byte can set the sign bit and give a
        // negative result.
        val p1 = (bb[0].toInt() and 0xff)
        val p2 = ((bb[1].toInt() and 0xff) shl 8)
        val p3 = ((bb[2].toInt() and 0xff) shl 16)
        val p4 = ((bb[3].toInt() and 0xff) shl 24)

        if (this.trace) Timber.d("p1 %s - p2 %s - p3 %s - p4 %s", p1, p2, p3, p4)

        return p1 or p2 or p3 or p4
    }

    private fun nextRand(fillRand: ByteArray, offset: Int, length: Int) {
        // fills fillRand block by block with the encrypted aesIV

        if(this.trace) Timber.d("   EME.nextRand() newKey filling %s @ %s in %s", length, offset, hexDump(fillRand))

        // One pass per 16 bytes of output: 4 bytes take one pass copying min(16, 4) = 4 bytes,
        // while the 32-byte key takes two passes.
        for (i in offset until offset + length step this.aesBlockSize) {
            // encrypt a zero block (DT)
            val DT = ByteArray(this.aesBlockSize)

            if(this.trace) Timber.d("    EME.nextRand() onSelf1 @ %s - aesIV=%s DT=%s fillRand=%s", i, hexDump(this.aesIV), hexDump(DT), hexDump(fillRand))

            this.processBlockAesOnSelfWithPreMutation(DT)

            if(this.trace) Timber.d("    EME.nextRand() onSelf2 @ %s - aesIV=%s DT=%s fillRand=%s", i, hexDump(this.aesIV), hexDump(DT), hexDump(fillRand))

            // encrypt aesIV mixed with DT and copy relevant block
            this.processBlockAesOnSelfWithPreMutation(this.aesIV, DT)
            // Output is copied out before the chaining block is mixed with DT and encrypted once
            // more.
            System.arraycopy(this.aesIV, 0, fillRand, i, Math.min(this.aesBlockSize, length - i))

            if(this.trace) Timber.d("    EME.nextRand() onSelf3 @ %s - aesIV=%s DT=%s fillRand=%s", i, hexDump(this.aesIV), hexDump(DT), hexDump(fillRand))

            // mix DT into aesIV and encrypt it again
            this.processBlockAesOnSelfWithPreMutation(this.aesIV, DT)

            if(this.trace) Timber.d("    EME.nextRand()     end @ %s - aesIV=%s DT=%s fillRand=%s", i, hexDump(this.aesIV), hexDump(DT), hexDump(fillRand))
        }
    }

    private fun processBlockAesOnSelfWithPreMutation(block: ByteArray, mutator: ByteArray? = null) {
        // encrypts block in place with the aes cipher
        // mutator is XORed into the block before encryption step
        if (null != mutator) {
            // Only the first mutator.size bytes are XORed in.
            if (mutator.size > block.size) throw MutatorLengthException(mutatorLength = mutator.size, blockLength = block.size)
            for (i in mutator.indices) {
                block[i] = (block[i].toInt() xor mutator[i].toInt()).toByte()
            }
        }

        // Encrypts exactly the first 16 bytes in place, so block must hold at least one cipher
        // block.
        this.aes.doFinal(block, 0, this.aesBlockSize, block, 0)
    }

    private fun hexDump(arr: ByteArray): String {
        val r = StringBuffer(arr.size * 2)
        r.append('[')
        for (b in arr) {
            val s = String.format("%02x", b)
            r.append(s)
        }
        r.append(']')

        return r.toString()
    }
}
