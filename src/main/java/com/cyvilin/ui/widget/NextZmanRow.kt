/*
 * Renders a one-line teaser for the upcoming zman inside a row the caller supplies: the
 * arrow-prefixed name, a 6 dp gap, then the time. Both texts share the given color, 12 sp size and
 * end alignment.
 */
package com.cyvilin.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.ZmanEntry
import com.cyvilin.data.ZmanimKeys

/**
 * The "next zman" teaser row. In Hebrew the name is prefixed with "◀",
 * otherwise with "▶".
 */
internal class NextZmanRow(
    private val prefs: UserPreferences,
    private val nextZman: ZmanEntry,
    private val blueColor: ColorProvider,
) {

    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        // For Hebrew the name comes from looking up the entry's key in ZmanimKeys. Every other
        // language uses the entry's own displayName as it is.
        val name = if (prefs.language == CalendarLanguage.HEBREW) {
            ZmanimKeys.hebrewName(nextZman.key)
        } else {
            nextZman.displayName
        }
        // Uses the same language test as the name, so a Hebrew name always gets the left-pointing
        // arrow.
        val prefix = if (prefs.language == CalendarLanguage.HEBREW) "◀ " else "▶ "

        Text(
            text = "$prefix$name",
            style = TextStyle(color = blueColor, fontSize = 12.sp, textAlign = TextAlign.End),
        )
        Spacer(GlanceModifier.width(6.dp))
        // Only the time is bold, which sets it apart from the name text beside it.
        Text(
            text = nextZman.timeString,
            style = TextStyle(
                color = blueColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            ),
        )
    }
}
