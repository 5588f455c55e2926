package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

/** Handler switching the calendar mode and ending any in-progress typing. */
private class ApplyModeAndStopTyping(
    private val isHeb: Boolean,
    private val hebrewMode: MutableState<Boolean>,
    private val typing: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Typing is ended on every mode switch, whether or not it was active.
     */
    override fun invoke() {
        hebrewMode.setHebrewMode(isHeb)
        typing.setTyping(value = false)
    }
}
