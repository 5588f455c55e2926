/*
 * Turns a chapter number i of a prophetic book into a "haftarah" pick. The ref comes from
 * NavBooks.prophetRef, and the label is either the Hebrew name with פרק and navDialOverlayNum's
 * number, or the English name with i.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.NavBooks
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

internal class NavDialHaftarahPick(
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val pb: NavBooks.Book,
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        val ref = NavBooks.prophetRef(pb, i)
        val label = if (hebrew) {
            "${pb.he} פרק ${navDialOverlayNum(hebrew, gematria, i)}"
        } else {
            "${pb.en} $i"
        }
        onPick("haftarah", ref, label, emptyList())
    }
}
