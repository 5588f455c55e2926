package com.cyvilin.ui.widget

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.layout.RowScope
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

import com.cyvilin.data.AgendaItem
import com.cyvilin.data.PersonalAgenda

/**
 * Single agenda row; tapping the text opens the item's day. The silence slot
 * leads the row in Hebrew and trails it otherwise.
 */
class PersonalBlockRowText(
    private val hebrew: Boolean,
    private val item: AgendaItem,
    private val style: TextStyle,
) {
    @Composable
    operator fun invoke(row: RowScope) {
        // Built once so the same button composes in either position.
        val silence: @Composable () -> Unit = { SilenceButtonContent(item, hebrew)() }
        if (hebrew) silence()
        // Text takes the remaining width.
        Text(
            text = PersonalAgenda.line(item, hebrew),
            modifier = row.run { GlanceModifier.defaultWeight() }.clickable(openDay(item)),
            style = style,
            maxLines = 2,
        )
        // Exactly one of the two calls runs, so the row never shows two buttons.
        if (!hebrew) silence()
    }
}
