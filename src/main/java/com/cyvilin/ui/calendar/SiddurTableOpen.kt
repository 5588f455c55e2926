/*
 * On invoke, resolves the references for the chosen table text in the user's nusach and opens them
 * in the day-sheet reader, titled with the kind's Hebrew or English label and carrying a note.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.TableText
import com.cyvilin.data.TableTexts
import com.cyvilin.data.Tefillot
import com.cyvilin.data.UserPreferences

internal class SiddurTableOpen(
    private val hebrew: Boolean,
    private val kind: TableText,
    private val prefs: UserPreferences,
    private val onOpen: (Intent) -> Unit,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        val title = if (hebrew) kind.labelHe else kind.labelEn
        val tableRefs = Tefillot.tableRefs(kind, prefs.nusach)
        // The note depends on tableRefs.shownFrom rather than on kind directly, so it follows the
        // source that tableRefs reports.
        onOpen(daySheetReader(ctx, prefs, "tefillah", tableRefs.refs.joinToString("||"), title, false)
            .putExtra("note", TableTexts.noteFor(tableRefs.shownFrom, hebrew)))
    }
}
