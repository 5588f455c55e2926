/*
 * Stacks tappable pills in a column the caller supplies. An optional prayer pill comes first,
 * followed by one pill per learning pick in the map's iteration order.
 */
package com.cyvilin.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.action.Action
import androidx.glance.layout.ColumnScope
import androidx.glance.unit.ColorProvider
import com.cyvilin.data.LearningPick
import com.cyvilin.data.UserPreferences
import com.cyvilin.ui.reader.glyphRes
import kotlin.Triple

internal class PillColumn(
    private val prayerPick: Triple<String, String, Action>?,
    private val learningLabels: Map<LearningPick, String?>,
    private val pillColor: ColorProvider,
    private val flip: Boolean,
    private val hebrew: Boolean,
    private val advancedDate: String,
    private val prefs: UserPreferences,
    private val diaspora: Boolean,
    private val elulRef: String,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        // Destructures the Triple into the emoji, the label text and the click action. Nothing is
        // drawn when there is no prayer pick.
        prayerPick?.let { (emoji, text, intent) ->
            EmojiPill(emoji, text, 8.dp, pillColor, intent, flip)
        }
        // Only the first pill in the column gets 8 dp of top padding. Without a prayer pick, the
        // first learning pill gets it; with one, every learning pill gets 4 dp. A null label falls
        // back to the pick's Hebrew or English label.
        learningLabels.entries.forEachIndexed { i, (pick, label) ->
            PillRow(
                iconRes = pick.glyphRes(),
                label = label ?: if (hebrew) pick.labelHe else pick.labelEn,
                top = if (i == 0 && prayerPick == null) 8.dp else 4.dp,
                tint = pillColor,
                action = openPick(advancedDate, prefs, diaspora, elulRef, pick),
                flip = flip,
            )
        }
    }
}
