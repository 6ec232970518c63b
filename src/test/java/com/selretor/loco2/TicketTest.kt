/*
 * Checks that ticket colours repeat for the same ticket, seed and moment, change a day later, and
 * follow the local clock. Also checks that bad seeds and oversized stir input throw.
 */
package com.selretor.loco2

import com.selretor.loco2.mticket.InvalidSeedEncodingException
import com.selretor.loco2.mticket.InvalidSeedException
import com.selretor.loco2.mticket.MTicketVisualValidation
import com.selretor.loco2.mticket.PseudoRNG
import com.selretor.loco2.mticket.StirRandException
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TicketTest : AppTest() {
    private val seed = "AAECAwQFBgcICQoLDA0ODw=="

    /**
     * Builds a new validator for each call, so no validator state carries over from one
     * computation to the next.
     */
    private fun colours(ticket: String, seed: String, date: Date) =
        MTicketVisualValidation().apply { setupCurrentTicket(ticket, seed) }.getTricolour(date)

    @Test
    fun sameTicketSeedAndDateGiveTheSameColours() {
        val date = Date(1_781_690_400_250L)
        val colours = colours("TK12345678", seed, date)
        assertArrayEquals(colours, colours("TK12345678", seed, date))
        assertFalse(colours.contentEquals(colours("TK12345678", seed, Date(date.time + 86_400_000L))))
    }

    @Test
    fun summerTimeColoursFollowTheLocalClock() {
        // 00:30 on a summer day in London, when the clock reads as in a fixed GMT+01:00
        val date = Date(1_781_652_600_000L)
        // The default zone is global to the JVM, so it is restored in finally even when an
        // assertion fails.
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
            val summer = colours("TK12345678", seed, date)
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"))
            // Both zones read the same wall-clock time at this instant, so equal colours show that
            // the local time is used, not the zone.
            assertArrayEquals(colours("TK12345678", seed, date), summer)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test(expected = InvalidSeedEncodingException::class)
    fun seedThatIsNotBase64() {
        MTicketVisualValidation().setupCurrentTicket("TK12345678", "=AAECAwQF")
    }

    @Test(expected = InvalidSeedException::class)
    fun seedOfTheWrongLength() {
        MTicketVisualValidation().setupCurrentTicket("TK12345678", "AAECAwQFBgcI")
    }

    @Test
    fun stirTakesOneBlockAtMost() {
        val rng = PseudoRNG()
        rng.stirRand(ByteArray(16) { it.toByte() })
        try {
            // Sixteen bytes are accepted. Reaching the next line means 17 were accepted too, which
            // fails the test.
            rng.stirRand(ByteArray(17))
            throw AssertionError("17 bytes were stirred")
        } catch (e: StirRandException) {
        }
    }
}
