package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/** Hebrew / English label for a psalm number. */
private class NavDialPsalmLabel(
    private val hebrew: Boolean, private val gematria: HebrewDateFormatter,
) : (Int) -> String {
    /**
     * Uses the same numbering call as the Hebrew title in NavDialPsalmPick.
     */
    override fun invoke(ps: Int): String = navDialOverlayNum(hebrew, gematria, ps)
}
