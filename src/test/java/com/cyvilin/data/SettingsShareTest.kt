/* The settings share code: what one device selects and encodes, another decodes the same. */
package com.cyvilin.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsShareTest {
    /**
     * The map mixes a string, an int, a string set, a double and a boolean, so the round trip
     * checks that each type survives. It also holds two keys that the code must leave out.
     */
    private val stored = mapOf<String, Any>(
        "nusach" to "SEFARD",
        "candle_lighting_offset" to 40,
        "selected_zmanim" to setOf("hanetz", "shkiah"),
        "zmanim_manual_lat" to 31.7683,
        "setup_done" to true,
        "personal_dates" to "[]",
    )

    @Test
    fun aCodeRoundTripsTheChosenParts() {
        // The code carries an HC1: prefix, and parse still finds it when other text such as "scan:
        // " comes before it.
        val code = SettingsShare.toCode(SettingsShare.select(stored, setOf(SharePart.SETTINGS, SharePart.CITY)))
        assertTrue(code.startsWith("HC1:"))
        val back = SettingsShare.parse("scan: $code")
        assertEquals(setOf(SharePart.SETTINGS, SharePart.CITY), back.parts)
        // Device-local keys such as setup_done are never shared.
        assertEquals(stored - "setup_done" - "personal_dates", back.values)
    }

    @Test
    fun personalDatesTravelByFileOnlyAndGarbageIsRefused() {
        val withPersonal = SettingsShare.select(stored, setOf(SharePart.PERSONAL))
        // A selection that includes PERSONAL is refused by toCode with IllegalArgumentException.
        // The same selection still round-trips unchanged through toFile and fromFile.
        assertThrows(IllegalArgumentException::class.java) { SettingsShare.toCode(withPersonal) }
        assertEquals(withPersonal, SettingsShare.fromFile(SettingsShare.toFile(withPersonal)))
        // A code with the right prefix but an unreadable body is refused with the same exception.
        assertThrows(IllegalArgumentException::class.java) { SettingsShare.parse("HC1:not a code") }
    }
}
