package com.selretor.loco2

import com.selretor.loco2.mticket.InvalidSeedEncodingException
import com.selretor.loco2.mticket.InvalidSeedException
import com.selretor.loco2.mticket.MTicketVisualValidation
import com.selretor.loco2.mticket.PseudoRNG
import com.selretor.loco2.mticket.StirRandException
import java.util.Date
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketTest {
    private val seed = "AAECAwQFBgcICQoLDA0ODw=="

    private fun colours(ticket: String, seed: String, date: Date) =
        MTicketVisualValidation().apply { setupCurrentTicket(ticket, seed) }.getTricolour(date)

    @Test
    fun sameTicketSeedAndDateGiveTheSameColours() {
        val date = Date(1_781_690_400_250L)
        val colours = colours("TK12345678", seed, date)
        assertArrayEquals(colours, colours("TK12345678", seed, date))
        assertFalse(colours.contentEquals(colours("TK12345678", seed, Date(date.time + 86_400_000L))))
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
            rng.stirRand(ByteArray(17))
            throw AssertionError("17 bytes were stirred")
        } catch (e: StirRandException) {
        }
    }
}
