package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Flips Trop; turning it on also turns on Nikkud. */
internal class TeamimToggleAction(
    private val teamim: MutableState<Boolean>,
    private val nikkud: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        teamim.value = !teamim.value
        // Mirrors the Nikkud rule; turning Trop off leaves Nikkud unchanged.
        if (teamim.value) nikkud.value = true
    }
}
