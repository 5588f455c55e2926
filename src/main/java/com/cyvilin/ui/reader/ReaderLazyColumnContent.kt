/*
 * Fills a lazy list with the reader's items in a fixed order: an optional extending-up notice, one
 * item per section, a footer, then an optional extending-down notice. The class is a function
 * object over LazyListScope, so it can stand in for a list's content lambda. All its input comes
 * through the constructor, and each section item gets the same values, including the same two
 * MutableState holders.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyvilin.R
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/**
 * folded and flippedVerses are passed on as holders rather than as their current sets, so every
 * ReaderSectionItem receives the same state object.
 */
private class ReaderLazyColumnContent(
    private val extendingUp: Boolean,
    private val sections: List<ReaderSection>,
    private val extendingDown: Boolean,
    private val hebrew: Boolean,
    private val sizeSp: Float,
    private val foldable: Boolean,
    private val folded: MutableState<Set<Int>>,
    private val accent: Long,
    private val tikkun: Boolean,
    private val stam: FontFamily,
    private val flippedVerses: MutableState<Set<String>>,
    private val mode: String,
    private val nikkud: Boolean,
    private val teamim: Boolean,
    private val gematria: HebrewDateFormatter,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The notices are added with item rather than inside itemsIndexed, so section indices
        // start at 0 whether or not a notice is shown.
        if (extendingUp) scope.item {
            Text(
                stringResource(R.string.reader_extending_up),
                Modifier.fillMaxWidth().padding(8.dp),
                style = MaterialTheme.typography.bodySmall.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }

        // Each item gets the full sections list alongside its own index, not just its own section.
        scope.itemsIndexed(sections) { index, section ->
            ReaderSectionItem(
                index = index,
                section = section,
                allSections = sections,
                hebrew = hebrew,
                sizeSp = sizeSp,
                foldable = foldable,
                folded = folded,
                accent = accent,
                tikkun = tikkun,
                stam = stam,
                flippedVerses = flippedVerses,
                mode = mode,
                nikkud = nikkud,
                teamim = teamim,
                gematria = gematria,
            )
        }

        // Footer after the last section.
        scope.item { ReaderFooter(hebrew = hebrew) }

        // This is added after the footer, so when shown it is the last item in the list.
        if (extendingDown) scope.item {
            Text(
                stringResource(R.string.reader_extending_down),
                Modifier.fillMaxWidth().padding(8.dp),
                style = MaterialTheme.typography.bodySmall.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
    }
}
