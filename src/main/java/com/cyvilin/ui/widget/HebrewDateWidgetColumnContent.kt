/*
 * Renders the text column of the Hebrew date widget from data the caller has already computed, top
 * to bottom: the Hebrew date, an optional Gregorian date, a joined holiday line, a Shabbat banner,
 * a personal agenda block, the next zman, and finally prayer and learning pills. The layout
 * chooses between a larger and a compact arrangement from the widget's current size, and taps
 * launch TextReaderActivity or the havdalah action. openPick builds the same kind of launch action
 * for a learning segment.
 */
package com.cyvilin.ui.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.cyvilin.data.AgendaItem
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.HebrewDateInfo
import com.cyvilin.data.LearningPick
import com.cyvilin.data.PersonalLines
import com.cyvilin.data.PrayerWindows
import com.cyvilin.data.SiddurPrayer
import com.cyvilin.data.TableTexts
import com.cyvilin.data.Tefillot
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.ZmanimData
import com.cyvilin.ui.reader.TextReaderActivity

/** Column body of the Hebrew date widget. */
internal class HebrewDateWidgetColumnContent(
    private val dateInfo: HebrewDateInfo,
    private val prefs: UserPreferences,
    private val parchmentColor: ColorProvider,
    private val mutedColor: ColorProvider,
    private val goldColor: ColorProvider,
    private val pillColor: ColorProvider,
    private val blueColor: ColorProvider,
    private val shabbatBanner: String?,
    private val personal: List<AgendaItem>,
    private val zmanimData: ZmanimData?,
    private val havdalahBanner: Boolean,
    private val prayer: PrayerWindows.Window?,
    private val learningLabels: Map<LearningPick, String?>,
    private val diaspora: Boolean,
    private val advancedDate: String,
    private val elulRef: String,
    private val openHavdalah: Action,
    private val context: Context,
) {

    /**
     * Draws every part in a fixed order, and each part after the date appears only when its data
     * or preference is present.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            dateInfo.hebrewDateString,
            style = TextStyle(
                color = parchmentColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )
        )
        // The spacer is always drawn, even when the Gregorian line below is hidden.
        Spacer(modifier = GlanceModifier.height(2.dp))
        if (prefs.showGregorian) {
            Text(
                dateInfo.gregorianDateString,
                style = TextStyle(color = mutedColor, fontSize = 13.sp, textAlign = TextAlign.End)
            )
        }

        // Null parts are dropped before joining with a middle dot. For example, no holiday, parsha
        // shown and omer day 0 gives just the parsha name. If every part is null the result is
        // empty and no line is drawn.
        val holidayLine = listOfNotNull(
            dateInfo.holidayName,
            if (prefs.showParsha) dateInfo.parshaName else null,
            if (prefs.showOmer && dateInfo.omerDay > 0) dateInfo.omerText else null
        ).joinToString(" \u00b7 ")
        if (holidayLine.isNotEmpty()) {
            Spacer(modifier = GlanceModifier.height(4.dp))
            Text(
                holidayLine,
                style = TextStyle(
                    color = goldColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.End
                )
            )
        }

        // The 4dp gap comes from the padding on the text itself rather than from a Spacer.
        if (shabbatBanner != null) {
            val bannerStyle = TextStyle(
                color = pillColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End
            )
            // The same style and padding are used whether or not the banner is clickable, so the
            // havdalah banner looks like any other banner.
            val bannerModifier = GlanceModifier.padding(top = 4.dp)
            // The banner only opens havdalah when it is the havdalah banner
            Text(
                shabbatBanner,
                modifier = if (havdalahBanner) bannerModifier.clickable(openHavdalah) else bannerModifier,
                style = bannerStyle
            )
        }

        // The size is read from Glance's current layout size. For example, a widget 10dp narrower
        // than LARGE_SIZE counts as compact even if it is taller, because both width and height
        // must reach the threshold.
        val size = LocalSize.current
        val big = size.width >= LARGE_SIZE.width && size.height >= LARGE_SIZE.height
        val hebrewUi = prefs.language == CalendarLanguage.HEBREW

        // The block is drawn only when PersonalLines.widget returns non-null for these items, the
        // current size and the language.
        PersonalLines.widget(personal, big, hebrewUi)?.let { block ->
            // Lead with the first item that isn't merely upcoming, otherwise the first one
            val leadEvent = personal.firstOrNull { it.kind != AgendaItem.Kind.UPCOMING } ?: personal.first()
            PersonalBlock(block, hebrewUi, leadEvent)
        }

        // The row appears only when zmanimData is present and one of its entries is flagged
        // isNext. If several are flagged, the first one wins.
        val nextZman = zmanimData?.entries?.firstOrNull { it.isNext }
        if (nextZman != null) {
            Spacer(modifier = GlanceModifier.height(8.dp))
            // Either havdalah key makes the whole row open havdalah, just like the havdalah
            // banner.
            val isHavdalah = nextZman.key == "havdalah" || nextZman.key == "havdalah_rt"
            Row(
                modifier = if (isHavdalah) GlanceModifier.clickable(openHavdalah) else GlanceModifier,
                horizontalAlignment = Alignment.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A NextZmanRow is built and then invoked with this RowScope.
                NextZmanRow(prefs, nextZman, blueColor)(this)
            }
        }

        // The whole section is skipped only when there are no learning labels and also no prayer
        // window.
        if (learningLabels.isNotEmpty() || prayer != null) {
            // True when the chosen language runs against the system layout direction
            val againstSystem = ((prefs.language == CalendarLanguage.HEBREW) != (context.resources.configuration.layoutDirection == android.util.LayoutDirection.RTL))

            // Emoji, localized prayer name and tap action; null when there is no prayer window
            val prayerCell = prayer?.let { w ->
                val e = SiddurPrayer.of(w.button)
                // The name is computed once and used both as the displayed label and as the
                // reader's title.
                val name = e.label(hebrewUi)
                // The refs are joined with "||" into the single "ref" string passed to the reader.
                val refs = Tefillot.refsFor(w.button, prefs.nusach, w.candleKind, w.serviceDay, w.kiddushKind)
                // Nikkud is always passed as on and teamim as off. When no note is found for the
                // prayer, the note is passed as an empty string.
                Triple(
                    e.emoji, name, actionStartActivity<TextReaderActivity>(actionParametersOf(
                        ActionParameters.Key<String>("mode") to "tefillah",
                        ActionParameters.Key<String>("ref") to refs.joinToString("||"),
                        ActionParameters.Key<String>("title") to name,
                        ActionParameters.Key<String>("lang") to prefs.language.name,
                        ActionParameters.Key<Boolean>("nikkud") to true,
                        ActionParameters.Key<Boolean>("teamim") to false,
                        ActionParameters.Key<Boolean>("diaspora") to diaspora,
                        ActionParameters.Key<String>("note") to (TableTexts.noteForPrayer(w.button, w.kiddushKind, prefs.nusach, hebrewUi) ?: "")
                    ))
                )
            }

            // A large widget stacks the pills vertically. A compact one puts them in one
            // full-width row, 8dp below the content above.
            if (big) {
                Column(modifier = GlanceModifier, horizontalAlignment = Alignment.End) {
                    PillColumn(prayerCell, learningLabels, pillColor, againstSystem, hebrewUi, advancedDate, prefs, diaspora, elulRef)(this)
                }
            } else {
                val fill = GlanceModifier.fillMaxWidth().padding(top = 8.dp)
                androidx.glance.layout.Row(modifier = fill, horizontalAlignment = Alignment.End) {
                    PrayerRow(prayerCell, againstSystem, learningLabels, advancedDate, prefs, diaspora, elulRef, hebrewUi, goldColor)(this)
                }
            }
        }
    }
}

/**
 * Builds a tap action that opens TextReaderActivity in learning mode. The segment is passed as the
 * pick's enum name, and the language is passed as the language enum's name.
 */
internal fun openPick(
    advancedDate: String,
    prefs: UserPreferences,
    diaspora: Boolean,
    elulRef: String,
    pick: LearningPick,
): Action = actionStartActivity<TextReaderActivity>(
    actionParametersOf(
        ActionParameters.Key<String>("mode") to "learning",
        ActionParameters.Key<String>("segment") to pick.name,
        ActionParameters.Key<String>("advanced_date") to advancedDate,
        ActionParameters.Key<String>("lang") to prefs.language.name,
        ActionParameters.Key<Boolean>("diaspora") to diaspora,
        ActionParameters.Key<String>("elul_ref") to elulRef,
    )
)
