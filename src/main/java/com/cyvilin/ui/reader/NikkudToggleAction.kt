package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Flips Nikkud; turning it off also drops Trop. */
internal class NikkudToggleAction(
    private val nikkud: MutableState<Boolean>,
    private val teamim: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nikkud.value = !nikkud.value
        // Trop never stays on without Nikkud; re-enabling Nikkud leaves Trop off.
        if (!nikkud.value) teamim.value = false
    }
}
