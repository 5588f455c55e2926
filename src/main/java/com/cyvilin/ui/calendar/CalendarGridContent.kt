package com.cyvilin.ui.calendar

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State

import com.cyvilin.data.MonthGrid
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/**
 * The LazyVerticalGrid `content` lambda: adds one item per cell of the month grid, delegating
 * each cell to [CalendarItemContent].
 */
internal class CalendarGridContent(
    private val grid: MonthGrid,
    private val activity: CalendarActivity,
    private val viewState: State<CalendarViewModel.View>,
    private val hebrew: Boolean,
    private val formatter: HebrewDateFormatter,
) : (LazyGridScope) -> Unit {

    /**
     * cells is read once, so count, contentType and item content all use the same list.
     */
    override fun invoke(gridScope: LazyGridScope) {
        val cells = grid.cells
        // With key = null, items are keyed by position, so a cell is identified only by its index
        // in cells.
        gridScope.items(
            count = cells.size,
            key = null,
            contentType = ContentTypeAt(NullContentType, cells),
            // Called from a lambda, since a class implementing a composable function type can't
            // stand for the lambda itself once the Compose compiler has rewritten its invoke.
            itemContent = CalendarItemContent(cells, activity, viewState, hebrew, formatter).let { cell -> { i -> cell(this, i) } },
        )
    }
}
