/*
 * Turns a chapter number i of a Tanya part into a "tanya" pick. The ref comes from
 * NavBooks.tanyaRef, and the label is either the part's Hebrew name with פרק and
 * navDialOverlayNum's number, or its English name with i.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.NavBooks
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

internal class NavDialTanyaPick(
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val part: NavBooks.Book,
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        val ref = NavBooks.tanyaRef(part, i)
        val label = if (hebrew) {
            "${part.he} פרק ${navDialOverlayNum(hebrew, gematria, i)}"
        } else {
            "${part.en} $i"
        }
        onPick("tanya", ref, label, emptyList())
    }
}
