/* The broadcast receiver the launcher talks to for the Hebrew-date widget. */
package com.cyvilin.ui.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class HebrewDateWidgetReceiver : GlanceAppWidgetReceiver() {
    /** Every instance of this receiver's widget is rendered through this one object. */
    override val glanceAppWidget: GlanceAppWidget = HebrewDateWidget()
}
