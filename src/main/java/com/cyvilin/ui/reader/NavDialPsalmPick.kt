/*
 * Turns a picked psalm number into one onPick call; for 23 it passes "tehillim", "Psalms.23", a
 * Hebrew or English title, and an empty list.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

internal class NavDialPsalmPick(
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override fun invoke(ps: Int) = onPick(
        "tehillim", "Psalms.$ps",
        if (hebrew) "תהילים פרק ${navDialOverlayNum(hebrew, gematria, ps)}"
        else "Psalm $ps",
        emptyList<String>(),
    )
}
