/*
 * Reads the widget id from the launching intent and resolves it to a Glance id. It then derives
 * the month to show from that widget's stored state and today's date, and builds the dialog around
 * it. Each of the dialog's three callbacks does one thing: store the picked anchor, store the
 * current month in the calendar being shown, or close without writing. Every write goes through
 * choose, which saves the state before redrawing and finishing.
 */
package com.cyvilin.ui.widget

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.lifecycle.lifecycleScope
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.MonthAnchor
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.data.WidgetMonth
import com.cyvilin.ui.calendar.CalendarViewModel
import com.cyvilin.ui.calendar.DateNavigatorDialog
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Opens the calendar's month picker ([DateNavigatorDialog]) for one widget instance. The month that is
 * picked (or today's month) is stored in that widget's [PreferencesGlanceStateDefinition] state, the
 * widget is redrawn and the activity finishes. The picker's labels follow the app-wide language setting.
 */
class MonthPickerActivity : ComponentActivity() {

    companion object {
        const val EXTRA_WIDGET_ID = "widget_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default of -1 marks a launch without the extra, which has no widget to update, so
        // the activity closes at once.
        val widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)
        if (widgetId == -1) {
            finish()
            return
        }

        val appContext = applicationContext
        val repository = UserPreferencesRepository(appContext)
        lifecycleScope.launch {
            // getGlanceIdBy suspends, so it and every later step run inside the coroutine.
            val glanceId = GlanceAppWidgetManager(appContext).getGlanceIdBy(widgetId)
            val today = LocalDate.now()
            val shown = anchorFrom(getAppWidgetState(appContext, PreferencesGlanceStateDefinition, glanceId), today)
            // The view takes the Hebrew month first, then the matching Gregorian month.
            val toggled = WidgetMonth.toggled(shown)
            // Both anchors are always filled. For a Hebrew shown month, toggled supplies the
            // Gregorian one; for a Gregorian shown month, the roles swap.
            val hebrewAnchor = if (shown.hebrew) shown else toggled
            val gregorianAnchor = if (shown.hebrew) toggled else shown
            val view = CalendarViewModel.View(
                shown.hebrew,
                hebrewAnchor.year,
                hebrewAnchor.month,
                gregorianAnchor.year,
                gregorianAnchor.month,
            )

            setContent {
                // Until the repository emits, the labels follow a default UserPreferences.
                val hebrewLabels = repository.preferences
                    .collectAsState(initial = UserPreferences())
                    .value.language == CalendarLanguage.HEBREW
                DateNavigatorDialog(
                    view,
                    hebrewLabels,
                    { hebrew, year, month -> choose(glanceId, today, MonthAnchor(hebrew, year, month)) },
                    { choose(glanceId, today, WidgetMonth.current(shown.hebrew, today)) },
                    { finish() },
                )
            }
        }
    }

    private fun choose(glanceId: GlanceId, today: LocalDate, next: MonthAnchor) = lifecycleScope.launch {
        updateAppWidgetState(applicationContext, glanceId) { prefs ->
            prefs[K_HEBREW] = next.hebrew
            prefs[K_YEAR] = next.year
            prefs[K_MONTH] = next.month
            prefs[K_DAY] = today.toEpochDay()
        }
        // The redraw runs only after updateAppWidgetState has returned, so it reads the new
        // values. finish comes last because destroying the activity cancels lifecycleScope, which
        // could cut short the write or the redraw.
        CalendarMonthWidget().update(applicationContext, glanceId)
        finish()
    }
}
