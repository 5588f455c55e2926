/*
 * Reports a chapter pick for one book: the reference is the English book name and the chapter
 * joined by a dot, and the label is in Hebrew or English.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.TorahNavigation
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

private class NavDialBookPick(
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val book: TorahNavigation.Book,
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override fun invoke(c: Int) {
        val label = if (hebrew) "${book.he} פרק ${navDialOverlayNum(hebrew, gematria, c)}" else "${book.en} $c"
        onPick("parsha", "${book.en}.$c", label, emptyList())
    }
}
