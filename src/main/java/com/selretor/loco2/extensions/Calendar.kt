package com.selretor.loco2.extensions

import java.util.Calendar
import java.util.Date

/**
 * Midnight of the given date in this calendar's time zone. The calendar is left set to it.
 */
fun Calendar.startOfDay(date: Date): Date {
    time = date
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    return time
}
