/*
 * Draws a 28×24dp tappable box around the bell-off icon. Tapping it runs SilenceReminderCallback
 * with the agenda item's key stored under SILENCE_KEY. Nothing is drawn for items that
 * PersonalLines.silenceable rejects.
 */
package com.cyvilin.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.size
import com.cyvilin.data.AgendaItem
import com.cyvilin.data.PersonalLines

internal class SilenceButtonContent(private val item: AgendaItem, private val hebrew: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Returning early leaves no box at all, so the item's line takes no space for a silence
        // button.
        if (!PersonalLines.silenceable(item)) return
        Box(
            GlanceModifier.size(28.dp, 24.dp).clickable(
                actionRunCallback<SilenceReminderCallback>(
                    actionParametersOf(SILENCE_KEY to item.key)
                )
            ),
            contentAlignment = Alignment.Center
        ) { SilenceIconContent(hebrew)() }
    }

}
