/*
 * Turns a number n chosen on the dial into a "daf" pick. It builds the talmud reference for the
 * book, looks up that reference's index range in DafSequence, and sends the range with a display
 * label to onPick.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.DafSequence
import com.cyvilin.data.NavBooks
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

internal class NavDialDafPick(
    private val mb: NavBooks.Book,
    private val bavli: Boolean,
    private val hebrew: Boolean,
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val gematria: HebrewDateFormatter,
) : (Int) -> Unit {
    override operator fun invoke(n: Int) {
        val talmudRef = NavBooks.talmudRef(mb, n)
        // If DafSequence has no indices for this reference, the pick is dropped and onPick is
        // never called.
        val idxRange = DafSequence.indicesFor(talmudRef) ?: return
        val label = when {
            bavli -> if (hebrew) "${mb.he} ${navDialOverlayNum(hebrew, gematria, n)}" else "${mb.en} $n"
            // Non-Bavli books whose ref starts with "Mishnah " get a Mishnah label, and every
            // other non-Bavli book is labelled Yerushalmi; Hebrew labels format n through
            // navDialOverlayNum.
            mb.ref.startsWith("Mishnah ") -> if (hebrew) "משנה ${mb.he} פרק ${navDialOverlayNum(hebrew, gematria, n)}" else "Mishnah ${mb.en} $n"
            else -> if (hebrew) "ירושלמי ${mb.he} פרק ${navDialOverlayNum(hebrew, gematria, n)}" else "Yerushalmi ${mb.en} $n"
        }
        // The range is sent as "first-last", so indices 10..25 become "10-25"; no aliyot are
        // attached.
        onPick("daf", "${idxRange.first}-${idxRange.last}", label, emptyList())
    }
}
