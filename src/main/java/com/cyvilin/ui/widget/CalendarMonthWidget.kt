/*
 * Draws a home-screen month calendar widget with Glance, showing a Hebrew or Gregorian month that
 * the user can page through. provideGlance reads the user preferences once to get a starting
 * value, then keeps collecting them inside provideContent. On each composition, anchorFrom picks
 * the month from this widget's own Glance state. The month grid is then built and merged with the
 * user's personal dates, and MonthContent renders it. The header arrows, the language toggle and
 * Today send an op string through navigate to MonthNavCallback, the title opens
 * MonthPickerActivity for this widget id, and each day cell opens CalendarActivity for its date.
 */
package com.cyvilin.ui.widget

import android.content.Context
import android.util.Log
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.glance.GlanceId
import androidx.glance.LocalContext
import androidx.glance.LocalGlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import com.cyvilin.R
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.CalendarMonths
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import androidx.datastore.preferences.core.Preferences
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.cyvilin.data.MonthAnchor
import com.cyvilin.data.MonthGrid
import com.cyvilin.data.WidgetMonth
import com.cyvilin.ui.calendar.CalendarActivity
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar

/**
 * Glance falls back to errorUiLayout only when an exception escapes composition; grid failures are
 * caught below, so they render as an empty month instead.
 */
class CalendarMonthWidget : GlanceAppWidget(errorUiLayout = R.layout.widget_error) {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val repo = UserPreferencesRepository(context)
        // Reading the preferences may fail; fall back to defaults instead.
        val initial = runCatching { repo.preferences.first() }.getOrElse { t ->
            if (t is CancellationException) throw t
            Log.e(TAG, "widget prefs read failed; using defaults", t)
            UserPreferences()
        }

        provideContent {
            // Seeding with the already-read value gives the first frame real settings; later
            // emissions from the repository recompose the widget.
            val prefs by repo.preferences.collectAsState(initial = initial)
            // Read on every composition, so the highlighted day and the month-expiry check in
            // anchorFrom follow the current date whenever the widget recomposes.
            val today = LocalDate.now()
            // This is the per-widget Glance state holding the K_* keys, separate from the app-wide
            // preferences in repo.
            val wPrefs = currentState<Preferences>()
            val anchor = anchorFrom(wPrefs, today)

            // Defensive: any failure in the month grid must not take down the widget.
            val grid = runCatching {
                // anchor.hebrew chooses the calendar system, while the location and language flags
                // come from app preferences.
                val month = if (anchor.hebrew) {
                    CalendarMonths.hebrewMonth(
                        anchor.year, anchor.month,
                        prefs.location == CalendarLocation.ISRAEL,
                        prefs.language == CalendarLanguage.HEBREW, today,
                    )
                } else {
                    CalendarMonths.gregorianMonth(
                        anchor.year, anchor.month,
                        prefs.location == CalendarLocation.ISRAEL,
                        prefs.language == CalendarLanguage.HEBREW, today,
                    )
                }
                // Personal dates are overlaid after the month is built so that both calendar
                // systems share one merge step.
                CalendarMonths.withPersonal(month, prefs.personalDates)
            }.onFailure { Log.e(TAG, "month grid failed", it) }
                .getOrNull()

            val ctx = LocalContext.current
            val manager = GlanceAppWidgetManager(ctx)
            // The platform integer id is what MonthPickerActivity receives, so it can tell which
            // widget instance to update.
            val appWidgetId = manager.getAppWidgetId(LocalGlanceId.current)
            // grid may be null here; MonthContent then shows blank titles and no week rows.
            MonthContent(prefs, anchor, grid, appWidgetId)
        }
    }
}

private const val TAG = "CalendarMonthWidget"

val K_HEBREW      = booleanPreferencesKey("month_hebrew")
val K_YEAR        = intPreferencesKey("month_year")
val K_MONTH       = intPreferencesKey("month_month")
/**
 * Holds the epoch day on which the stored month was chosen; anchorFrom compares it with today.
 */
val K_DAY         = longPreferencesKey("month_set_on_epoch_day")
/**
 * Carries the navigation op string from a click to MonthNavCallback.
 */
val OP            = ActionParameters.Key<String>("month_op")

// A stored month is only honoured on the day it was set; otherwise fall back to the current month.
fun anchorFrom(s: Preferences, today: LocalDate): MonthAnchor {
    // Without a stored choice, the widget starts in the Hebrew calendar.
    val hebrew = s[K_HEBREW] ?: true
    val y = s[K_YEAR]; val m = s[K_MONTH]
    // For example, if a month was set on epoch day 19000 and today is 19001, the stored year and
    // month are ignored and the current month is shown.
    return if (y == null || m == null || s[K_DAY] != today.toEpochDay())
        WidgetMonth.current(hebrew, today) else MonthAnchor(hebrew, y, m)
}

/**
 * The header uses the ops "prev", "next", "toggle" and "today"; each click runs MonthNavCallback
 * with that string under OP.
 */
internal fun navigate(op: String): Action =
    actionRunCallback<MonthNavCallback>(actionParametersOf(OP to op))

@Composable
internal fun MonthContent(
    prefs: UserPreferences,
    anchor: MonthAnchor,
    grid: MonthGrid?,
    appWidgetId: Int,
) {
    // This is the UI language flag, which drives labels and numerals; anchor.hebrew separately
    // decides which calendar the grid follows.
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    val gold     = ColorProvider(Color(0xFFFFD255)) // holidays, selected language, Today
    val goldSoft = ColorProvider(Color(0xFFD4AF37)) // Shabbat days
    val mainText = ColorProvider(Color(0xFFE8D5B7)) // title, primary days + nav arrows
    val subText  = ColorProvider(Color(0xFFAA9977)) // subtitle, weekday headers + secondary day number
    val dimText  = ColorProvider(Color(0x66AA9977)) // overflow days, unselected language
    val accent   = ColorProvider(Color(0xFF7EC8E3)) // ראש חדש

    // Hebrew numerals are formatted with geresh and gershayim marks; one formatter is reused for
    // every cell.
    val gh = HebrewDateFormatter().also { it.setUseGershGershayim(true) }

    // Day numbers become Hebrew numerals only when the UI language is Hebrew, whatever calendar is
    // being shown.
    fun hNum(day: Int): String =
        if (hebrew) gh.formatHebrewNumber(day) else day.toString()

    // The background drawable is chosen from the user's opacity percentage.
    Box(
        GlanceModifier.fillMaxSize().background(ImageProvider(widgetBackgroundRes(prefs.widgetOpacityPercent))),
        contentAlignment = Alignment.TopStart,
    ) {
    Column(GlanceModifier.fillMaxSize().padding(8.dp)) {
        // Header: ‹ | title [עב|EN] Today | ›
        Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("‹", modifier = GlanceModifier.padding(horizontal = 10.dp).clickable(navigate("prev")),
                style = TextStyle(color = mainText, fontSize = 24.sp))
            // The title area takes the remaining width and opens the month picker, passing this
            // widget's id under EXTRA_WIDGET_ID.
            Column(
                GlanceModifier.defaultWeight().clickable(
                    actionStartActivity<MonthPickerActivity>(
                        actionParametersOf(ActionParameters.Key<Int>(MonthPickerActivity.EXTRA_WIDGET_ID) to appWidgetId))),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
            // An empty string keeps the header layout intact when the grid failed to build.
            Text(grid?.title ?: "", style = TextStyle(color = mainText, fontSize = 16.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center), maxLines = 1)
            Text(grid?.subtitle ?: "", style = TextStyle(color = subText, fontSize = 10.sp,
                textAlign = TextAlign.Center), maxLines = 1)
            }
            // EN/עב toggle — the non-selected option is dimmed.
            Row(GlanceModifier.background(ImageProvider(R.drawable.bg_cal_today)).padding(horizontal = 6.dp, vertical = 2.dp)
                .clickable(navigate("toggle")), verticalAlignment = Alignment.CenterVertically) {
                // The highlight follows the calendar system in anchor, not the UI language, so it
                // shows which calendar the grid uses.
                Text("עב", style = TextStyle(color = if (anchor.hebrew) gold else dimText, fontSize = 11.sp, fontWeight = FontWeight.Bold))
                Text(" EN", style = TextStyle(color = if (anchor.hebrew) dimText else gold, fontSize = 11.sp, fontWeight = FontWeight.Bold))
            }
            Text(if (hebrew) "היום" else "Today", modifier = GlanceModifier.padding(horizontal = 6.dp).clickable(navigate("today")),
                style = TextStyle(color = gold, fontSize = 12.sp, fontWeight = FontWeight.Bold))
            Text("›", modifier = GlanceModifier.padding(horizontal = 10.dp).clickable(navigate("next")),
                style = TextStyle(color = mainText, fontSize = 24.sp))
        }
        // Weekday header
        val weekdays = if (hebrew) listOf("א","ב","ג","ד","ה","ו","ש") else listOf("S","M","T","W","T","F","S")
        Row(GlanceModifier.fillMaxWidth()) {
            // Each weekday label gets equal weight so the labels line up with the seven equally
            // weighted day cells below.
            for (d in weekdays) Text(d, modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(color = subText, fontSize = 10.sp, textAlign = TextAlign.Center))
        }
        // One row per week of 7 cells
        val rows = grid?.cells?.chunked(7) ?: emptyList()
        // Each chunk of seven cells becomes one week row; for example, 42 cells give 6 rows.
        for (row in rows) {
            // Weighting every row splits the remaining height evenly among the weeks.
            Row(GlanceModifier.fillMaxWidth().defaultWeight()) {
                for (c in row) {
                    // Index -1 means no holiday, and Rosh Chodesh is kept out of the gold colour, so
                    // those days fall through to the Rosh Chodesh, Shabbat or plain cases below.
                    val isYt = c.holidayIndex != -1 && c.holidayIndex != JewishCalendar.ROSH_CHODESH
                    // Order matters: an overflow day stays dim even on a holiday, and a holiday
                    // outranks Rosh Chodesh, which outranks Shabbat.
                    val dayColor = when {
                        !c.inMonth -> dimText
                        isYt -> gold
                        c.isRoshChodesh -> accent
                        c.isShabbat -> goldSoft
                        else -> mainText
                    }
                    // The large number follows the shown calendar and the small one gives the
                    // other calendar's day, so both dates are visible.
                    val primary   = if (anchor.hebrew) hNum(c.hebrewDay) else c.date.dayOfMonth.toString()
                    val secondary = if (anchor.hebrew) c.date.dayOfMonth.toString() else hNum(c.hebrewDay)
                    // Tapping a cell opens CalendarActivity with the date as LocalDate.toString
                    // text under the key "date"; today's cell also gets the highlight background.
                    Column(
                        GlanceModifier.defaultWeight().fillMaxHeight()
                            .then(if (c.isToday) GlanceModifier.background(ImageProvider(R.drawable.bg_cal_today)) else GlanceModifier)
                            .clickable(actionStartActivity<CalendarActivity>(
                                actionParametersOf(ActionParameters.Key<String>("date") to c.date.toString()))),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(primary, style = TextStyle(color = dayColor, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center), maxLines = 1)
                        Text(secondary, style = TextStyle(color = if (c.inMonth) subText else dimText, fontSize = 9.sp,
                            textAlign = TextAlign.Center), maxLines = 1)
                        // A dot in PERSONAL_COLOR marks cells that have a personal date after the
                        // merge in provideGlance.
                        if (c.hasPersonal) {
                            Text("•", style = TextStyle(color = PERSONAL_COLOR,
                                fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center))
                        }
                    }
                }
            }
        }
    }
    }
}
