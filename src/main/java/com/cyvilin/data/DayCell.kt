package com.cyvilin.data

import java.time.LocalDate

/** A single cell in the month grid — a Gregorian date plus its Hebrew-date info. */
data class DayCell(
    val date: LocalDate,
    val hebrewDay: Int,
    val hebrewMonth: Int,
    val hebrewYear: Int,
    val inMonth: Boolean,
    val isShabbat: Boolean,
    val holidayIndex: Int,
    val isRoshChodesh: Boolean,
    val isToday: Boolean,
    val hasPersonal: Boolean = false // a personal entry lands on this date
)
