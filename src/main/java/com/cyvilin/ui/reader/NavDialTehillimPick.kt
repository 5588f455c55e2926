/*
 * Builds a "tehillim" pick for psalm i, where 23 gives the ref "Psalms.23". The label is תהילים
 * פרק with navDialOverlayNum's number in Hebrew mode, and "Psalm 23" otherwise.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

private class NavDialTehillimPick(
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        val ref = "Psalms.$i"
        val label = if (hebrew) "תהילים פרק ${navDialOverlayNum(hebrew, gematria, i)}" else "Psalm $i"
        onPick("tehillim", ref, label, emptyList())
    }
}
