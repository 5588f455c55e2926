/*
 * Renders a bold gold letter for the current mode: a Hebrew letter when hebrewMode is set, G
 * otherwise.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class ModeLabel(private val viewState: State<CalendarViewModel.View>) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(it: RowScope) {
        // Reading viewState.value during composition subscribes this label to that state, so it
        // recomposes whenever hebrewMode changes.
        Text(
            text = if (viewState.value.hebrewMode) "ע" else "G",
            color = ACTIVE_GOLD, fontSize = 15.sp, fontWeight = FontWeight.Bold
        )
    }
}
