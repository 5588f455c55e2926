/*
 * Wraps navDialOverlayNum as an (Int) -> String that formats a dial number n using the captured
 * hebrew flag and gematria formatter.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

private class NavDialNumLabel19(
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> String {
    override operator fun invoke(n: Int): String =
        navDialOverlayNum(hebrew, gematria, n)
}
