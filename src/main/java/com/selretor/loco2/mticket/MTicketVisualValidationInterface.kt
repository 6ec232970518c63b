package com.selretor.loco2.mticket

import java.util.Date

/**
 * setupCurrentTicket must succeed before getTricolour, because the implementation's lateinit
 * fields are unset until then.
 */
interface MTicketVisualValidationInterface {
    /**
     * `ticketNumber` is the ticket number
     * `base64Seed` is the Base64 encoded seed of the ticket, 16 bytes once decoded
     */
    fun setupCurrentTicket(ticketNumber: String, base64Seed: String)

    /**
     * Returns the tricolour for the given date
     */
    fun getTricolour(date: Date): IntArray
}
