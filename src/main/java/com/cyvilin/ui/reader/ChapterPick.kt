package com.cyvilin.ui.reader

import com.cyvilin.data.TorahNavigation
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/**
 * Reports a chapter chosen for a book through the onPick callback.
 */
internal class ChapterPick(
    private val onPick: (mode: String, ref: String, title: String, aliyot: List<String>) -> Unit,
    private val book: TorahNavigation.Book,
    private val hebrew: Boolean,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override fun invoke(ch: Int) {
        // Kind is always "parsha", the code is the English book name, a dot and the chapter, and
        // the content list is empty.
        onPick("parsha", "${book.en}.$ch", if (hebrew) "${book.he} פרק ${navDialOverlayNum(hebrew, gematria, ch)}" else "${book.en} $ch", emptyList())
    }
}
