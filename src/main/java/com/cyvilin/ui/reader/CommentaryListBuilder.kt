/*
 * Fills a lazy list with commentary: each commentator gets a clickable header that reports its
 * English title to onToggle. While that title is in the expanded set, the header is followed by a
 * failure note, a spinner, or one card per loaded entry. A closing attribution item ends the list.
 * The class keeps no state of its own, so expansion, loading and failure all come from the
 * CommentaryState passed in.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Builds the commentary popup's LazyColumn content.
internal class CommentaryListBuilder(
    private val cs: ReaderViewModel.CommentaryState,
    private val onToggle: (String) -> Unit,
    private val hebrew: Boolean,
    private val sizeSp: Float,
    private val muted: Color,
) : (LazyListScope) -> Unit {
    /**
     * Items come out in commentator order, and the attribution item is appended last even when
     * there are no commentators.
     */
    override fun invoke(scope: LazyListScope) {
        cs.commentators.forEach { c ->
            val open = c.titleEn in cs.expanded
            // The English title is also the key into expanded, texts and failed, so those
            // collections must be keyed by titleEn too.
            val key = c.titleEn
            // The h:, f: and l: prefixes keep one commentator's header, failure and loading items
            // distinct, because lazy list keys must be unique.
            scope.item(key = "h:$key") {
                // Header — whole row toggles.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onToggle(c.titleEn) }
                        .padding(horizontal = CardPadding, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (hebrew) c.titleHe else c.titleEn,
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f),
                    )
                    // The arrow only shows the open state; the click is handled by the whole row.
                    Text(if (open) "▲" else "▼", style = MaterialTheme.typography.bodyMedium)
                }
            }
            if (open) {
                val texts = cs.texts[key]
                // Failure is checked first, so a commentator in failed shows the note even if
                // texts has an entry for it. A missing texts entry means it is still loading.
                when {
                    key in cs.failed -> scope.item(key = "f:$key") {
                        Text(
                            if (hebrew) "לא ניתן לטעון כעת" else "Could not load",
                            style = MaterialTheme.typography.bodyMedium,
                            color = muted,
                            modifier = Modifier.padding(horizontal = CardPadding, vertical = 10.dp),
                        )
                    }
                    // The spinner stays until this key appears in texts or in failed.
                    texts == null -> scope.item(key = "l:$key") {
                        Row(Modifier.fillMaxWidth().padding(CardPadding)) {
                            CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                        }
                    }
                    else -> scope.items(
                        texts,
                        key = { entry -> "${c.titleEn}#${entry.ref}/${entry.he.hashCode()}" },
                    ) { entry ->
                        // One card per paragraph; labels made only of '*' are not shown.
                        // An entry is one ref of the commentator, labelled by that ref.
                        val label = entry.ref
                        // One language per entry, chosen by the same hebrew flag as the header.
                        val text = if (hebrew) entry.he else entry.en
                        // Example: a label of "**" or "  " is hidden, while "1:3" or "*a" is
                        // shown.
                        val showLabel = label.isNotBlank() && !label.all { it == '*' }
                        Column(Modifier.padding(horizontal = CardPadding, vertical = 10.dp)) {
                            if (showLabel) Text(
                                label,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary,
                            )
                            // Body size follows sizeSp. The 4 dp top gap is only added under a
                            // visible label, so unlabelled cards keep even spacing.
                            Text(
                                text,
                                style = MaterialTheme.typography.bodyMedium,
                                fontSize = sizeSp.sp,
                                color = MaterialTheme.colorScheme.onSurface,
                                textAlign = TextAlign.Start,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .then(if (showLabel) Modifier.padding(top = 4.dp) else Modifier),
                            )
                        }
                    }
                }
            }
        }
        // Unkeyed attribution footer in the muted colour, after all commentators.
        scope.item {
            Text(
                if (hebrew) "מק״מ: ספריא" else "Sefaria's free & open library",
                style = MaterialTheme.typography.bodyMedium,
                color = muted,
                modifier = Modifier.padding(CardPadding),
            )
        }
    }
}
