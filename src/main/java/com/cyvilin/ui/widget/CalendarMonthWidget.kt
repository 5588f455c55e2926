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

/**
 * If composition throws, Glance shows widget_error in place of this content.
 */
class CalendarMonthWidget : GlanceAppWidget(errorUiLayout = R.layout.widget_error) {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val repo = UserPreferencesRepository(context)
        // Reading the preferences may fail; fall back to defaults instead.
        val initial = runCatching { repo.preferences.first() }.getOrElse { t ->
            if (t is CancellationException) throw t
            Log.e("CalendarMonthWidget", "widget prefs read failed; using defaults", t)
            UserPreferences()
        }

        provideContent {
            // Seeded with the one-shot read so the first frame shows stored settings instead of
            // defaults; later preference edits recompose.
            val prefs by repo.preferences.collectAsState(initial = initial)
            // Read on every recomposition, so "today" is the date of the latest redraw.
            val today = LocalDate.now()
            // Glance state is kept per placed widget, so each instance keeps its own displayed
            // month.
            val wPrefs = currentState<Preferences>()
            val anchor = anchorFrom(wPrefs, today)

            // Defensive: any failure in the month grid must not take down the widget.
            val grid = runCatching {
                // Both builders take the same flags: Israel location first, then Hebrew language.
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
                // Personal dates are merged after either calendar's month is built.
                CalendarMonths.withPersonal(month, prefs.personalDates)
            }.onFailure { Log.e("CalendarMonthWidget", "month grid failed", it) }
                .getOrNull()

            val ctx = LocalContext.current
            val manager = GlanceAppWidgetManager(ctx)
            val appWidgetId = manager.getAppWidgetId(LocalGlanceId.current)
            MonthContent(prefs, anchor, grid, appWidgetId)
        }
    }
}
