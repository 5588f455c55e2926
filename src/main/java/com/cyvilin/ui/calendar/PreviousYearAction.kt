/*
 * Steps back one year from a year captured at construction, passing the mode and both year states
 * to setYear.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

/** Handler stepping back to the previous year. */
private class PreviousYearAction(
    private val year: Int,
    private val hebrewMode: MutableState<Boolean>,
    private val hYear: MutableState<Int>,
    private val gYear: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The year is fixed, so with 2024 every call targets 2023.
        hebrewMode.setYear(hYear, gYear, year - 1)
    }
}
