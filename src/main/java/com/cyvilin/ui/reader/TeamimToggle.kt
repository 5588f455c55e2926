package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** `teamim` toggles; turning it on also switches `nikud` on. */
class TeamimToggle(
    private val teamimState: MutableState<Boolean>,
    private val nikkudState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        teamimState.value = !teamimState.value
        // Keeps teamim-on implying nikud-on. Turning teamim off leaves nikud unchanged.
        if (teamimState.value) nikkudState.value = true
    }
}
