package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

/** Handler switching the year into typing mode. */
private class StartTypingAction(
    private val typing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Among these handlers, only this one turns typing on.
        typing.setTyping(value = true)
    }
}
