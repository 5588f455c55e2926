/*
 * Adapts navDialOverlayNum to an (Int) -> String, rendering each dial number n with the captured
 * hebrew flag and gematria formatter.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

private class NavDialNumLabel21(
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> String {
    override operator fun invoke(n: Int): String =
        navDialOverlayNum(hebrew, gematria, n)
}
