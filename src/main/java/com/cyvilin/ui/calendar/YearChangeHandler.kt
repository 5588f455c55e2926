/*
 * Applies a typed year through setYear with the mode and both year states, then leaves typing
 * mode.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

/** Handler for typed year changes; also ends typing. */
private class YearChangeHandler(
    private val hebrewMode: MutableState<Boolean>,
    private val hYear: MutableState<Int>,
    private val gYear: MutableState<Int>,
    private val typing: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(year: Int) {
        hebrewMode.setYear(hYear, gYear, year)
        // Typing is cleared after setYear on every call, whatever year arrives.
        typing.setTyping(value = false)
    }
}
