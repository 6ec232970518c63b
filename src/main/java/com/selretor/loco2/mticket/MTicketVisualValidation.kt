/*
 * Turns a ticket's seed and number plus a moment in time into three packed RGB integers.
 * setupCurrentTicket must run first, because it fills the lateinit seed and ticket number that
 * every colour lookup reads. For each band, getTricolour blends the colour of the current time
 * slot towards the next slot's colour, then mixes the result with the pulse value on a one-second
 * cycle.
 */
package com.selretor.loco2.mticket

import android.util.Base64
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selretor.loco2.extensions.startOfDay
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MTicketVisualValidation: MTicketVisualValidationInterface {
    /**
     * One generator shared by every rng call, which resets it before stirring.
     */
    private val tricolourPRNG = PseudoRNG()
    /**
     * Slot lengths in seconds for bands 0, 1 and 2; getTime floors to these and getCoeff measures
     * progress through them.
     */
    private val timespan = intArrayOf(86400, 3600, 900)
    /**
     * colourFromRng picks from these 15 entries by the generator output modulo the table size.
     */
    private val table = intArrayOf(16711680, 16755200, 16776192, 12451584, 65283, 11141439, 8323264, 6579698, 2424973, 1023, 16711932, 32897, 8355711, 13197056, 52428)
    // XOR mask applied to the seed
    private val cfb = byteArrayOf(0x00, 0x00, 0x00, 0x00)
    /**
     * getTricolour blends each band with this value over every pulseCycle milliseconds.
     */
    private val pulse = 16777215
    private val pulseCycle = 1000

    private var trace = false

    private lateinit var currentSeed: ByteArray
    private lateinit var ticketNumber: String

    /**
     * `ticketNumber` is the ticket number
     * `base64Seed` is the Base64 encoded seed of the ticket, 16 bytes once decoded
     */
    override fun setupCurrentTicket(ticketNumber: String, base64Seed: String) {
        this.ticketNumber = ticketNumber
        try {
            // A decoding failure is reported to Crashlytics and replaced by
            // InvalidSeedEncodingException carrying the input string.
            this.currentSeed = Base64.decode(base64Seed, Base64.DEFAULT)
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
            throw InvalidSeedEncodingException(base64Seed)
        }

        // getSeed XORs this seed with the 16-byte security number, so any other length is refused
        // here.
        if (this.currentSeed.size != 16) {
            val exception = InvalidSeedException(seedLength = this.currentSeed.size)
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw exception
        }
    }

    override fun getTricolour(date: Date): IntArray {
        // Position within the current second scaled to 0..1023; for example, 250 ms gives (250 shl
        // 10) / 1000 = 256.
        val ms = (date.time % this.pulseCycle shl 10) / this.pulseCycle
        // Folds that into 512..1024: 256 gives 768 and 512 gives 512, so the weight dips to half
        // at mid-second and is back near full at the second's edges.
        val pul = (if (ms < 512) 1024 - ms else ms).toInt()
        val colours = intArrayOf(0, 0, 0)
        for (i in 0..2) {
            // p is the colour at the start of the current slot and n the colour at the start of
            // the next slot, since round moves the time forward one slot before flooring.
            val p = this.getTcUnint(i, date, false)
            val n = this.getTcUnint(i, date, true)
            val c = getCoeff(i, date)
            if (this.trace) Timber.d("pTC: %s - nTc: %s - coef: %s", p, n, c)
            // c climbs from 0 to 1023 across the slot, so the band drifts from p towards n.
            colours[i] = this.interp(p, n, c)
            if (this.trace) Timber.d("Colour %s: %s", i, Integer.toHexString(colours[i]))
            // A weight of 1024 keeps the band colour unchanged, while 512 lands halfway to pulse.
            colours[i] = this.interp(this.pulse, colours[i], pul)
            if (this.trace) Timber.d("Pulse  %s: %s\r\n\r\n", i, Integer.toHexString(colours[i]))
        }
        return colours
    }

    private fun getCoeff(i: Int, date: Date): Int {
        val cal = Calendar.getInstance()
        val startOfDay = cal.startOfDay(date)
        val ms = startOfDay.time

        // Seconds since local midnight, as getTime counts them for its slots.
        val s = ((date.time - ms) / 1000).toInt()

        // For i = 1, a time 5400 s past midnight gives (1800 shl 10) / 3600 = 512.
        return (s % this.timespan[i] shl 10) / this.timespan[i]
    }

    /**
     * Copies the ticket number's bytes, then fills any remaining space with a second copy from its
     * first byte; a 12-byte number gives bytes 0-11, then its first 4 bytes at 12-15.
     */
    private fun getSecurityNo(): ByteArray {
        val arrS = this.ticketNumber.toByteArray()
        val ln = this.ticketNumber.length
        val S = ByteArray(16)

        System.arraycopy(arrS, 0, S, 0, ln)

        if (ln < S.size) {
            System.arraycopy(arrS, 0, S, ln, S.size - ln)
        }

        return S
    }

    private fun getSeed(seed: ByteArray, mutator: ByteArray): ByteArray {
        if (seed.size != mutator.size) throw Exception("`seed` and `mutator` must have the same size.")

        return seed.zip(mutator).map {
            (seedByte, mutatorByte) ->
            (seedByte.toInt() xor mutatorByte.toInt() ).toByte()
        }.toByteArray()
    }

    private fun colourFromRng(rng: Int): Int {
        val ref = rng % this.table.size

        return table[ref]
    }

    /**
     * Reads 32 bytes: it stirs bytes 0-15, then bytes 16-31, into the freshly reset generator.
     */
    private fun rng(seed: ByteArray): Int {
        tricolourPRNG.reset()
        val txt = ByteArray(16)
        System.arraycopy(seed, 0, txt, 0, 16)
        if (trace) Timber.d("rng 1: %s", debug(txt))
        tricolourPRNG.stirRand(txt)
        System.arraycopy(seed, 16, txt, 0, 16)
        if (trace) Timber.d("rng 2: %s", debug(txt))
        tricolourPRNG.stirRand(txt)

        return Math.abs(tricolourPRNG.nextRand())
    }

    /**
     * Counts seconds from local midnight and drops the remainder of band i's slot, adding one slot
     * first when round is set; with 900 s slots, 1000 s floors to 900.
     */
    private fun getTime(i: Int, date: Date, round: Boolean = false): Date {
        val d = Date(date.time + (if (round) this.timespan[i].toLong() * 1000 else 0))

        val cal = Calendar.getInstance()
        val startOfDay = cal.startOfDay(d)

        val s = ((d.time - startOfDay.time) / 1000).toInt()
        if (trace) Timber.d("s:          %s", s)
        val sFixed = s - (s % this.timespan[i])
        if (trace) Timber.d("s timespan: %s", sFixed)
        cal.time = Date(startOfDay.time + sFixed*1000)

        if (trace) Timber.d("CAL result:     %s", printDate(cal.time))

        return cal.time
    }

    private fun printDate(d: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ")
        return d.toString() + " - " + formatter.format(d)
    }

    /**
     * Seven bytes: the year's high byte, then its low byte, then the month as Calendar numbers it
     * (from 0), day, hour, minute and second.
     */
    private fun pack(d: Date): ByteArray {
        val cal = Calendar.getInstance()
        cal.time = d

        return this.pack(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND)
        )
    }

    private fun pack(year: Int, month: Int, date: Int, hour: Int, minute: Int, second: Int): ByteArray {
        return byteArrayOf(
            (year shr 8 and 0xFF).toByte(),
            (year and 0xFF).toByte(),
            month.toByte(),
            date.toByte(),
            hour.toByte(),
            minute.toByte(),
            second.toByte()
        )
    }

    /**
     * With a 16-byte seed and a 7-byte date, bytes 0-23 are set and bytes 24-31 stay zero, which
     * gives rng its two 16-byte halves.
     */
    private fun getConc(s: ByteArray, d: ByteArray, i: Int): ByteArray {
        val f = ByteArray(32)

        System.arraycopy(s, 0, f, 0, s.size)
        System.arraycopy(d, 0, f, s.size, d.size)
        f[s.size + d.size] =  i.toByte()

        return f
    }

    /**
     * Combines the seed, the security number and the packed slot start with band index i, then
     * maps the generator output to a table colour.
     */
    private fun getTcUnint(i: Int, date: Date, round: Boolean = false): Int {
        val d = this.getTime(i, date, round)
        val S = this.getSeed(this.currentSeed, this.getSecurityNo())

        if (this.trace) Timber.d("seed: %s", debug(S))

        // mix the seed with the cfb mask
        (0 until S.size).forEach { j -> S[j] = (S[j].toInt() xor this.cfb[j % 4].toInt()).toByte() }
        if (this.trace) Timber.d("seed res: %s", debug(S))

        val dp = this.pack(d)
        if (this.trace) Timber.d("pack(d): %s", debug(dp))

        val dp2 = this.getConc(S, dp, i)
        if (this.trace) Timber.d("getConc(s, pack(d), i): %s", debug(dp2))

        val r = this.rng(dp2)
        if (this.trace) Timber.d("rng(getConc(s, pack(d), i)): %s", r)

        return this.colourFromRng(r)
    }

    private fun debug(arr: ByteArray): String {
        var i = 0
        var out = "["
        while (i < arr.size) {
            out += " " + arr[i] + ","
            i++
        }
        out += " ]"

        return out
    }

    /**
     * Blends per 8-bit channel with weight coeff out of 1024, rounding by adding 512 before the
     * shift; channels 0 and 255 at coeff 512 give (255*512+512) shr 10 = 128.
     */
    private fun interp(x: Int, y: Int, coeff: Int): Int {
        val xr = (x and 0xff)
        val xg = ((x shr 8) and 0xff)
        val xb = ((x shr 16) and 0xff)


        val yr = (y and 0xff)
        val yg = ((y shr 8) and 0xff)
        val yb = ((y shr 16) and 0xff)

        // per channel rounded interpolation: xi + (coeff/1024) * (yi - xi)

        val r1 = (((xb + ((yb - xb) * coeff + 512 shr 10)) and 0xff) shl 16)
        val r2 = (((xg + ((yg - xg) * coeff + 512 shr 10)) and 0xff) shl 8)
        val r3 = (((xr + ((yr - xr) * coeff + 512 shr 10)) and 0xff))

        return r1 or r2 or r3
    }
}
