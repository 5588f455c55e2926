/*
 * Labels a number by handing it, with the language flag and formatter, to navDialOverlayNum.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

private class NavDialNumberLabel(
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> String {
    override fun invoke(n: Int): String = navDialOverlayNum(hebrew, gematria, n)
}
