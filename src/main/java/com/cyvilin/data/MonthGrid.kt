package com.cyvilin.data

/** One calendar month: its title, subtitle and day cells. */
data class MonthGrid(val title: String, val subtitle: String, val cells: List<DayCell>)
