/*
 * Builds the state for a Hebrew-date home-screen widget and draws it with Glance. provideGlance
 * reads the user preferences once and turns them into a WidgetDay snapshot with widgetDay. Inside
 * provideContent it keeps collecting the preferences and rebuilds the snapshot whenever they
 * change. widgetDay gathers the calendar, zmanim, Shabbat, prayer-window and personal-agenda
 * values for one moment, and learningLabelsFor fetches Sefaria data under a timeout to name the
 * learning buttons. HebrewDateWidgetContent draws the background and hands the column to
 * HebrewDateWidgetColumnContent, and the small composables below it render the personal block and
 * the clickable pill rows.
 */
package com.cyvilin.ui.widget

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Image
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.cyvilin.R
import com.cyvilin.data.AgendaItem
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.ChitasSchedule
import com.cyvilin.data.HebrewDateInfo
import com.cyvilin.data.LearningItems
import com.cyvilin.data.LearningPick
import com.cyvilin.data.PersonalLines
import com.cyvilin.data.PrayerWindows
import com.cyvilin.data.ReaderButtons
import com.cyvilin.data.SefariaRepository
import com.cyvilin.data.SegmentPortions
import com.cyvilin.data.TehillimSchedule
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.ZmanimData
import com.cyvilin.ui.calendar.CalendarActivity
import com.cyvilin.ui.reader.TextReaderActivity
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import kotlinx.coroutines.withTimeoutOrNull
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.ElulTehillim
import com.cyvilin.data.FastSchedule
import com.cyvilin.data.HebrewCalendarRepository
import com.cyvilin.data.PersonalAgenda
import com.cyvilin.data.PrayerButton
import com.cyvilin.data.ShabbatBanner
import com.cyvilin.data.ShabbatTimes
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.data.ZmanimRepository
import com.cyvilin.data.chitasAdvancedDate
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

/**
 * The two sizes Glance composes the content for under SizeMode.Responsive; the launcher shows
 * whichever best fits the widget's actual bounds.
 */
private val SMALL_SIZE = DpSize(100.dp, 100.dp)
internal val LARGE_SIZE = DpSize(220.dp, 180.dp)

/** Text colour of the personal agenda block. */
internal val PERSONAL_COLOR = ColorProvider(Color(0xFFE8A0BF))

internal val SILENCE_KEY = ActionParameters.Key<String>("key")

/**
 * The Hebrew-date home-screen widget: the day's Hebrew date, its next zman, the Shabbat banner,
 * personal reminders and the prayer and learning pills, drawn by [HebrewDateWidgetContent]. Below
 * [LARGE_SIZE] the pills shrink to an icon row.
 */
class HebrewDateWidget : GlanceAppWidget(errorUiLayout = R.layout.widget_error) {

    // Responsive mode composes the whole content once per listed size, so the composables below
    // run twice per update.
    override val sizeMode = SizeMode.Responsive(setOf(SMALL_SIZE, LARGE_SIZE))

    // Any other failure while reading preferences is logged and replaced by a default
    // UserPreferences. CancellationException is rethrown so that runCatching does not swallow
    // coroutine cancellation.
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val repo = UserPreferencesRepository(context)
        // As in CalendarMonthWidget: a failed read shows the defaults rather than the error layout.
        val initial = runCatching { repo.preferences.first() }.getOrElse { t ->
            if (t is CancellationException) throw t
            Log.e(TAG, "widget prefs read failed; using defaults", t)
            UserPreferences()
        }
        // The first snapshot is computed before provideContent, so the first composition already
        // has data. Its moment is the current time, and that time stays fixed until the
        // preferences change.
        val first = widgetDay(context, initial, Date())
        provideContent {
            // Starting from the same initial value lets the first frame match the snapshot built
            // above.
            val prefs by repo.preferences.collectAsState(initial = initial)
            // A settings change while the session lives rebuilds the day's data too, so a new
            // language reaches the dates and labels, not just the colours.
            val day by produceState(first, prefs) {
                // produceState restarts whenever prefs changes. The equals check skips the rebuild
                // when the emitted preferences are the ones the snapshot was already built from,
                // such as the repository's first emission matching initial.
                if (value.prefs != prefs) value = widgetDay(context, prefs, Date())
            }
            // Every field of the snapshot is passed straight through; nothing is recomputed during
            // composition.
            HebrewDateWidgetContent(
                context, day.dateInfo, day.zmanim, day.prefs, day.learningLabels, day.diaspora,
                day.elulRef, day.advancedDate, day.shabbatBanner, day.havdalahBanner, day.personal,
                day.prayer,
            )
        }
    }
}

/** What the widget shows at one moment, built for the settings [prefs]. */
internal class WidgetDay(
    val prefs: UserPreferences,
    val dateInfo: HebrewDateInfo,
    val zmanim: ZmanimData?,
    val learningLabels: Map<LearningPick, String?>,
    val diaspora: Boolean,
    val elulRef: String,
    val advancedDate: String,
    val shabbatBanner: String?,
    val havdalahBanner: Boolean,
    val personal: List<AgendaItem>,
    val prayer: PrayerWindows.Window?,
)

/**
 * Gathers the widget's inputs for [now], as the calendar's day sheet and the notification do.
 * Exactly 0,0 is "no location": then there are no zmanim, banner or prayer windows.
 */
internal suspend fun widgetDay(context: Context, prefs: UserPreferences, now: Date): WidgetDay {
    /**
     * All zmanim, fast, Shabbat and nightfall times, and the civil date of the agenda, are
     * computed in the device's default time zone.
     */
    val tz = TimeZone.getDefault()
    val lat = prefs.zmanimManualLat
    val lng = prefs.zmanimManualLng
    /**
     * Only the exact pair counts as missing. For example, lat 0.0 with lng 5.0 is a real location.
     */
    val hasLoc = !(lat == 0.0 && lng == 0.0)
    val israel = prefs.location == CalendarLocation.ISRAEL
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    val zmanimRepo = ZmanimRepository()
    /**
     * The fast-times callback yields null without a location; otherwise it formats the fast's
     * begin and end in the chosen time format and joins them with FastSchedule.label.
     */
    val dateInfo = HebrewCalendarRepository().getDateInfo(
        now, prefs.language, prefs.location, true,
        fastTimesFor = { kind, date ->
            if (!hasLoc) null
            else zmanimRepo.getFastTimes(kind, lat, lng, tz, date)?.let {
                FastSchedule.label(
                    zmanimRepo.formatTime(it.begin, prefs.zmanimTimeFormat),
                    zmanimRepo.formatTime(it.end, prefs.zmanimTimeFormat),
                )
            }
        },
    )
    // Like the notification, the next zman shows only with zmanim turned on.
    val zmanim = if (!hasLoc || !prefs.showZmanim) null else zmanimRepo.getZmanim(
        lat, lng, 0.0, tz, now, prefs.selectedZmanim, prefs.zmanimTimeFormat, israel,
        prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion,
    )
    // Null without a location; then the learning day and the agenda stay on the civil date.
    val tzet = zmanimRepo.getTzetHakochavim(lat, lng, tz, now)
    /**
     * The result is later parsed with LocalDate.parse, so it must be an ISO yyyy-MM-dd string.
     */
    val advancedDate = chitasAdvancedDate(now, tz, tzet)
    /**
     * Without a location there is no Shabbat data, so both the Shabbat banner and the havdalah
     * banner get null to work from.
     */
    val shabbat = if (!hasLoc) null else ShabbatTimes.calculate(
        now, lat, lng, 0.0, tz, israel, prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion,
    )
    // The widget has room for one prayer pill: the most pressing of the open windows.
    val prayer = if (!prefs.prayerButtonsShown) null else PrayerWindows.status(
        now, lat, lng, tz, israel, prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion,
        PrayerButton.entries.filter { it.key in prefs.prayerButtons }.toSet(),
    ).active.minByOrNull { PrayerWindows.PRIORITY.indexOf(it.button) }
    /**
     * elulRef falls back to an empty string when the setting is off or the month and day have no
     * portion. The havdalah banner flag does not depend on showShabbatBanner. The agenda gets the
     * civil date in tz plus a flag that is true only when nightfall is known and now is at or
     * after it.
     */
    return WidgetDay(
        prefs = prefs,
        dateInfo = dateInfo,
        zmanim = zmanim,
        learningLabels = learningLabelsFor(context, prefs, LocalDate.parse(advancedDate), hebrew),
        diaspora = prefs.location == CalendarLocation.DIASPORA,
        elulRef = if (!prefs.showElulTehillim) "" else
            ElulTehillim.portionFor(dateInfo.jewishMonth, dateInfo.hebrewDayNumber)?.sefariaRef ?: "",
        advancedDate = advancedDate,
        shabbatBanner = if (!prefs.showShabbatBanner) null
            else ShabbatBanner.text(shabbat, now.time, hebrew, prefs.zmanimTimeFormat),
        havdalahBanner = ShabbatBanner.showsHavdalah(shabbat, now.time),
        personal = PersonalAgenda.items(
            prefs.personalDates, now.toInstant().atZone(tz.toZoneId()).toLocalDate(),
            tzet != null && !now.before(tzet), prefs.personalSilenced,
        ),
        prayer = prayer,
    )
}

/**
 * Resolves the labels of the widget's learning buttons. Sefaria lookups are bounded by a
 * 3 second timeout; a label that can't be built is `null`.
 */
internal suspend fun learningLabelsFor(
    context: Context,
    prefs: UserPreferences,
    advanced: LocalDate,
    hebrew: Boolean,
): Map<LearningPick, String?> {
    // The returned map follows the order of these picks.
    val picks = prefs.orderedPicks()
    // With no picks, no repository is created and nothing is fetched.
    if (picks.isEmpty()) return emptyMap()
    val repo = SefariaRepository(context)
    val diaspora = prefs.location == CalendarLocation.DIASPORA
    // One 3000 ms budget covers all the fetches together. On timeout fetched is null, so parsha,
    // day and nextTanya are all null. Each getOrNull also turns a failed Result into null.
    val fetched = withTimeoutOrNull(3000L) {
        // The weekly portion is fetched only when a Torah-portion or Haftarah button is shown, for
        // the date ChitasSchedule.parshaDateFor derives from the advanced day.
        val parsha = if (LearningPick.PORTION in picks || LearningPick.HAFTARAH in picks) {
            repo.parshaFor(ChitasSchedule.parshaDateFor(advanced), diaspora).getOrNull()
        } else {
            null
        }
        // The daily data is shared by the Tanya and Daf buttons, so it is fetched once if either
        // is shown.
        val day = if (LearningPick.TANYA in picks || LearningPick.DAF in picks) {
            repo.dayFor(advanced, diaspora).getOrNull()
        } else {
            null
        }
        // The next day's data is fetched only for Tanya, and only when today's data has a
        // non-blank Tanya reference. It reaches SegmentPortions as tomorrow.
        val nextTanya = if (LearningPick.TANYA in picks && !day?.tanyaRef.isNullOrBlank()) {
            repo.dayFor(advanced.plusDays(1), diaspora).getOrNull()
        } else {
            null
        }
        Triple(parsha, day, nextTanya)
    }
    val parshaData = fetched?.first
    val day = fetched?.second
    val nextTanya = fetched?.third
    // The buttons open the reader on [advanced], so their Hebrew day is that date's, not the civil day's.
    val jd = JewishDate(advanced)
    // buildMap keeps insertion order, so iterating the result follows orderedPicks.
    return buildMap {
        for (pick in picks) {
            put(
                pick,
                runCatching {
                    // The Tehillim label needs no network data; it comes from the Hebrew day of
                    // the advanced date and the length of its month.
                    if (pick == LearningPick.TEHILIM) {
                        ReaderButtons.tehillimLabel(
                            TehillimSchedule.portionFor(jd.jewishDayOfMonth, jd.daysInJewishMonth),
                            hebrew,
                        )
                    } else {
                        // Null fetched data is passed through as is. elulRef is given as an empty
                        // string here.
                        val portion = SegmentPortions.portion(
                            pick = pick,
                            advanced = advanced,
                            hebrewDay = jd.jewishDayOfMonth,
                            daysInMonth = jd.daysInJewishMonth,
                            weekly = parshaData,
                            daily = day,
                            tomorrow = nextTanya,
                            elulRef = "",
                            hebrew = hebrew,
                            israel = prefs.location == CalendarLocation.ISRAEL,
                            nusach = prefs.nusach,
                        )
                        // Yields null when the portion gives no reference.
                        LearningItems.referenceFor(pick, portion, hebrew)?.title
                    }
                }.onFailure { t -> Log.e(TAG, "label failed for $pick", t) }.getOrNull(),
            )
        }
    }
}

/**
 * Draws the full-size widget frame: a background chosen by opacity that opens the calendar when
 * tapped, and a padded column whose content comes from HebrewDateWidgetColumnContent.
 */
@Composable
fun HebrewDateWidgetContent(
    context: Context,
    dateInfo: HebrewDateInfo,
    data: ZmanimData?,
    prefs: UserPreferences,
    learningLabels: Map<LearningPick, String?>,
    diaspora: Boolean,
    elulRef: String = "",
    advancedDate: String = "",
    shabbatBanner: String? = null,
    havdalahBanner: Boolean = false,
    personal: List<AgendaItem> = emptyList(),
    prayer: PrayerWindows.Window? = null,
) {
    // The havdalah reader intent is built from the user's nusach and language and handed down for
    // the havdalah banner or pill to use.
    val havdalahAction: Action = actionStartActivity(
        TextReaderActivity.havdalahIntent(context, prefs.nusach, prefs.language),
    )
    // Widget palette, shared by the column content through the parameters below.
    val gold = ColorProvider(Color(0xFFD4AF37))
    val pill = ColorProvider(Color(0xFFFFD255))
    val parchment = ColorProvider(Color(0xFFE8D5B7))
    val idleGrey = ColorProvider(Color(0xFFAA9977))
    val havdalahBlue = ColorProvider(Color(0xFF7EC8E3))

    // The background image carries the opacity; clicks on child elements with their own actions
    // take those actions instead of this one.
    Box(
        GlanceModifier
            .fillMaxSize()
            .background(ImageProvider(widgetBackgroundRes(prefs.widgetOpacityPercent)))
            // Tapping anywhere on the widget opens the calendar.
            .clickable(
                actionStartActivity(
                    CalendarActivity::class.java,
                    actionParametersOf(),
                ),
            ),
        contentAlignment = Alignment.TopEnd,
    ) {
        // End alignment keeps the column's text pinned to the trailing edge.
        Column(
            modifier = GlanceModifier.fillMaxSize().padding(16.dp),
            horizontalAlignment = Alignment.End,
            verticalAlignment = Alignment.Top,
        ) {
            // The call returns a function that is invoked with this Column's receiver, so its
            // content is laid out inside the column.
            HebrewDateWidgetColumnContent(
                dateInfo,
                prefs,
                parchment,
                idleGrey,
                gold,
                pill,
                havdalahBlue,
                shabbatBanner,
                personal,
                data,
                havdalahBanner,
                prayer,
                learningLabels,
                diaspora,
                advancedDate,
                elulRef,
                havdalahAction,
                context,
            )(this)
        }
    }
}

/**
 * Log tag for the preference, label and related errors.
 */
private const val TAG = "CyviLinWidget"

/** Opens the calendar on the day of [item]. */
internal fun openDay(item: AgendaItem): Action =
    actionStartActivity(
        CalendarActivity::class.java,
        actionParametersOf(ActionParameters.Key<String>("date") to item.date.toString()),
    )

/**
 * Personal agenda block: either a summary line, which opens the day of [first] when tapped,
 * or the shown items followed by a "more" line.
 */
@Composable
internal fun PersonalBlock(widget: PersonalLines.Widget, hebrew: Boolean, first: AgendaItem) {
    // One shared style, so the summary, item and "more" lines all use the personal colour at 12sp,
    // aligned to the end.
    val style = TextStyle(color = PERSONAL_COLOR, fontSize = 12.sp, textAlign = TextAlign.End)
    Column(
        modifier = GlanceModifier.padding(top = 4.dp),
        horizontalAlignment = Alignment.End,
    ) {
        // The when matches only Summary and Lines; any other Widget subtype draws an empty column.
        when (widget) {
            is PersonalLines.Widget.Summary -> Text(
                widget.text,
                style = style,
                maxLines = 2,
                modifier = GlanceModifier.clickable(openDay(first)),
            )

            is PersonalLines.Widget.Lines -> {
                // Each shown item gets its own row, filled by PersonalBlockRowText called with the
                // row's receiver.
                widget.shown.items.forEach { item ->
                    Row(
                        horizontalAlignment = Alignment.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PersonalBlockRowText(hebrew, item, style)(this)
                    }
                }
                // The "more" line appears only when some items were left out, and it has no click
                // action.
                if (widget.shown.more > 0) {
                    Text(
                        PersonalLines.moreText(
                            widget.shown.more,
                            hebrew,
                        ),
                        style = style,
                    )
                }
            }

            else -> Unit
        }
    }
}

/** Maps an opacity percentage to the background drawable of the nearest lower 10% step. */
fun widgetBackgroundRes(opacityPercent: Int) = when ((opacityPercent / 10).coerceIn(1, 10)) {
    // The percentage is divided by 10 with integer division and clamped to 1..10. Examples: 37
    // gives 3 and bg_30; 5 gives 0, clamped to 1, so bg_10; 150 gives 15, clamped to 10, so
    // bg_100; negative values end at bg_10.
    1 -> R.drawable.widget_bg_10
    2 -> R.drawable.widget_bg_20
    3 -> R.drawable.widget_bg_30
    4 -> R.drawable.widget_bg_40
    5 -> R.drawable.widget_bg_50
    6 -> R.drawable.widget_bg_60
    7 -> R.drawable.widget_bg_70
    8 -> R.drawable.widget_bg_80
    9 -> R.drawable.widget_bg_90
    else -> R.drawable.widget_bg_100
}

/**
 * Clickable row of an emoji and a label. [flip] = true puts the label first and the emoji
 * after it; otherwise the emoji comes first.
 */
@Composable
internal fun EmojiPill(
    emoji: String,
    label: String,
    top: Dp,
    tint: ColorProvider,
    action: Action,
    flip: Boolean,
) {
    // The whole row, including its top padding, is the click target.
    Row(
        modifier = GlanceModifier.padding(top = top).clickable(action),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the label takes the tint; the emoji is drawn at 14sp with no colour set.
        val style = TextStyle(
            color = tint,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
        )
        // In both orders the 4dp gap sits between the label and the emoji, never at the row's
        // outer edge.
        if (flip) {
            Text(label, style = style)
            Text(
                emoji,
                style = TextStyle(fontSize = 14.sp),
                modifier = GlanceModifier.padding(start = 4.dp),
            )
        } else {
            Text(emoji, style = TextStyle(fontSize = 14.sp))
            Text(label, style = style, modifier = GlanceModifier.padding(start = 4.dp))
        }
    }
}

/**
 * Clickable row of a tinted 19dp icon and a label. [flip] = true puts the label first and
 * the icon after it; otherwise the icon comes first.
 */
@Composable
internal fun PillRow(
    iconRes: Int,
    label: String,
    top: Dp,
    tint: ColorProvider,
    action: Action,
    flip: Boolean,
) {
    // The icon and label share one click action, and the row's top padding is part of the
    // clickable area.
    Row(
        modifier = GlanceModifier.padding(top = top).clickable(action),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed 19dp square, so icons of other sizes are scaled to fit.
        val img = GlanceModifier.size(19.dp, 19.dp)
        val textStyle = TextStyle(
            color = tint,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
        )
        // In both branches the 4dp start padding falls on the second element, which keeps the gap
        // between icon and label.
        if (flip) {
            Text(label, style = textStyle)
            Image(
                ImageProvider(iconRes),
                contentDescription = null,
                modifier = img.padding(start = 4.dp),
                colorFilter = ColorFilter.tint(tint),
            )
        } else {
            Image(
                ImageProvider(iconRes),
                contentDescription = null,
                modifier = img,
                colorFilter = ColorFilter.tint(tint),
            )
            Text(label, style = textStyle, modifier = GlanceModifier.padding(start = 4.dp))
        }
    }
}
