package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

/** Handler reporting the chosen year and month in the current calendar mode. */
private class PickDateAction(
    private val onPick: (Boolean, Int, Int) -> Unit,
    private val year: Int,
    private val month: Int,
    private val hebrewMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Mode is read at click time; year and month were fixed at construction.
        onPick(hebrewMode.hebrewMode, year, month)
    }
}
