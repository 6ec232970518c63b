package com.selretor.loco2

import com.selretor.loco2.util.DateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateHelperTest : AppTest() {
    @Test
    fun parseFormatAndFormatIso() {
        val date = DateHelper.parse("2026-12-17T10:30:00+01:00[Europe/Paris]")
        assertEquals("10:30 Thu 17 Dec 2026", DateHelper.format(date))
        assertEquals("2026-12-17T10:30:00+01:00[Europe/Paris]", DateHelper.formatIso(date))
        assertNull(DateHelper.format(DateHelper.parse(null)))
    }
}
