/*
 * Handles a month-widget tap: reads the op parameter, moves the stored anchor a month either way,
 * jumps to the current month or toggles the calendar, saves it to this widget's Glance state, then
 * redraws.
 */
package com.cyvilin.ui.widget

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

import com.cyvilin.data.WidgetMonth

import java.time.LocalDate

/** Applies a navigation/view action and refreshes only this month widget. */
class MonthNavCallback : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // A tap without an op writes nothing and skips the redraw.
        val op = parameters[OP] ?: return
        val today = LocalDate.now()
        updateAppWidgetState(context, glanceId) { prefs ->
            var s = anchorFrom(prefs, today)
            s = when (op) {
                "next" -> WidgetMonth.step(s, 1)
                "prev" -> WidgetMonth.step(s, -1)
                "toggle" -> WidgetMonth.toggled(s)
                "today" -> WidgetMonth.current(s.hebrew, today)
                else -> s
            }
            prefs[K_HEBREW] = s.hebrew
            prefs[K_YEAR] = s.year
            prefs[K_MONTH] = s.month
            prefs[K_DAY] = today.toEpochDay()
        }
        // Runs after the state write completes, so the redraw sees the new anchor.
        CalendarMonthWidget().update(context, glanceId)
    }
}
