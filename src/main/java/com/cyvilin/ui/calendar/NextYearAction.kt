/*
 * Advances one year past a year captured at construction, passing the mode and both year states to
 * setYear.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

/** Handler advancing to the next year. */
private class NextYearAction(
    private val year: Int,
    private val hebrewMode: MutableState<Boolean>,
    private val hYear: MutableState<Int>,
    private val gYear: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The year is fixed, so with 2024 every call targets 2025.
        hebrewMode.setYear(hYear, gYear, year + 1)
    }
}
