/*
 * Exposes navDialOverlayNum as an (Int) -> String, so each dial number is formatted with the held
 * hebrew flag and gematria formatter.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

private class NavDialNumLabel14(
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> String {
    override operator fun invoke(n: Int): String =
        navDialOverlayNum(hebrew, gematria, n)
}
