/*
 * Converts between ISO-8601 date-time strings and ZonedDateTime values, plus a display format;
 * each function returns null for null input.
 */
package com.selretor.loco2.util

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

object DateHelper {
    private val formatter = DateTimeFormatter.ofPattern("HH:mm EEE dd MMM yyyy")

    fun parse(s: String?) = s?.let { ZonedDateTime.parse(it) }

    fun format(dt: ZonedDateTime?) = dt?.format(formatter)

    fun formatIso(dt: ZonedDateTime?) = dt?.format(DateTimeFormatter.ISO_DATE_TIME)
}
