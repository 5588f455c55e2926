/*
 * Draws one cell of the month grid as a Compose column, looking up its DayCell by the grid
 * position Compose passes in. It reads the view state's hebrewMode during composition, so a change
 * to that value redraws the cell with its two day numbers swapped. The Hebrew-language flag passed
 * to the constructor only picks numerals or digits through dayNumber. Taps go to SelectDay with
 * this cell.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyvilin.data.DayCell
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar

/**
 * One month-grid cell: the primary and secondary day numbers, the holiday and Rosh Chodesh dots,
 * the Shabbat tint and the today border. Tapping the cell selects it.
 */
internal class CalendarItemContent(
    private val items: List<DayCell>,
    private val activity: CalendarActivity,
    private val viewState: State<CalendarViewModel.View>,
    private val hebrew: Boolean,
    private val formatter: HebrewDateFormatter,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        // The index is always within items, because CalendarGridContent builds the grid with count
        // = cells.size and passes the same list here.
        val cell = items[i]
        // Days outside the shown month are dimmed. For example, their small number gets alpha 0.8
        // × 0.35 = 0.28.
        val inactive = if (cell.inMonth) 1f else 0.35f
        // Only in-month Shabbat cells get the tint, but the today border is drawn whether or not
        // the day is in the month. The top padding comes after clickable, so it moves the content
        // without shrinking the tap area.
        Column(
            Modifier.aspectRatio(0.85f).padding(2.dp)
                .background(
                    if (cell.isShabbat && cell.inMonth) Color.White.copy(alpha = 0.07f) else Color.Transparent,
                    RoundedCornerShape(8.dp),
                )
                .then(
                    if (cell.isToday) Modifier.border(1.dp, ACTIVE_GOLD, RoundedCornerShape(8.dp))
                    else Modifier,
                )
                .clickable(onClick = SelectDay(activity, cell))
                .padding(top = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Big = primary calendar, small = the other.
            Text(if (viewState.value.hebrewMode) hebrew.dayNumber(formatter, cell.hebrewDay) else cell.date.dayOfMonth.toString(),
                color = Color.White.copy(alpha = inactive), fontSize = 17.sp)
            // hebrewMode is separate from the hebrew flag. With hebrewMode on and hebrew off, the
            // big Hebrew day is still shown as digits.
            Text(if (viewState.value.hebrewMode) cell.date.dayOfMonth.toString() else hebrew.dayNumber(formatter, cell.hebrewDay),
                color = INACTIVE.copy(alpha = 0.8f * inactive), fontSize = 10.sp)
            // A cell can hold up to two dots, aligned to the start.
            Row(horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                // Rosh Chodesh gets no holiday dot
                if (cell.holidayIndex != -1 && cell.holidayIndex != JewishCalendar.ROSH_CHODESH) {
                    // A holidayIndex of -1 means no holiday.
                    Box(Modifier.size(5.dp).background(ACTIVE_GOLD, CircleShape)) }
                if (cell.isRoshChodesh) {
                    // This dot follows isRoshChodesh rather than holidayIndex. It keeps its 2dp
                    // start gap even when there is no gold dot.
                    Box(Modifier.padding(start = 2.dp).size(5.dp).background(ROSH_CHODESH, CircleShape)) }
            }
        }
    }
}

/** A day number in Hebrew numerals when the receiver (the Hebrew-language flag) is true, else digits. */
internal fun Boolean.dayNumber(formatter: HebrewDateFormatter, n: Int): String =
    if (this) formatter.formatHebrewNumber(n) else n.toString()
