/*
 * Shows the same prayer and learning picks as the pill column, but as a horizontal strip of 28 dp
 * tap targets in a row the caller supplies. The prayer pick appears as its emoji alone. Each
 * learning pick appears as a tinted glyph that opens the pick through openPick. The map's label
 * values are not used here.
 */
package com.cyvilin.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.ColorFilter
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.RowScope
import androidx.glance.layout.size
import androidx.glance.Image
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.cyvilin.data.LearningPick
import com.cyvilin.data.UserPreferences
import com.cyvilin.ui.reader.glyphRes
import kotlin.Triple

/**
 * Compact prayer/learning row: the same content as [PillColumn], shown as an emoji
 * and tinted glyph icons.
 */
internal class PrayerRow(
    private val prayerPick: Triple<String, String, Action>?,
    private val flip: Boolean,
    private val learningLabels: Map<LearningPick, String?>,
    private val advancedDate: String,
    private val prefs: UserPreferences,
    private val diaspora: Boolean,
    private val elulRef: String,
    private val hebrew: Boolean,
    private val goldColor: ColorProvider,
) {

    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        // The prayer text is ignored; only the emoji and its click action are used.
        prayerPick?.let { (emoji, _, intent) ->
            Box(
                GlanceModifier.size(28.dp).clickable(intent),
                contentAlignment = Alignment.Center,
            ) { Text(emoji, style = TextStyle(fontSize = 16.sp)) }
        }

        // The flip setting reverses only the learning icons, so the prayer emoji always stays
        // first. For example, keys A, B, C are drawn as C, B, A.
        val orderedLearningItems = if (flip) learningLabels.keys.reversed() else learningLabels.keys.toList()
        orderedLearningItems.forEach { pick ->
            Box(
                GlanceModifier.size(28.dp).clickable(openPick(advancedDate, prefs, diaspora, elulRef, pick)),
                contentAlignment = Alignment.Center,
            ) {
                // A 20 dp glyph inside the 28 dp box leaves a margin around the tap target. Since
                // the custom labels are unused, the content description always uses the pick's
                // built-in Hebrew or English label.
                Image(
                    provider = ImageProvider(pick.glyphRes()),
                    contentDescription = if (hebrew) pick.labelHe else pick.labelEn,
                    modifier = GlanceModifier.size(20.dp),
                    colorFilter = ColorFilter.tint(goldColor),
                )
            }
        }
    }
}
