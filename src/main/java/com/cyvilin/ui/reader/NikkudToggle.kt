package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** `nikud` toggles; turning it off also clears `teamim`. */
class NikkudToggle(
    private val nikkudState: MutableState<Boolean>,
    private val teamimState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nikkudState.value = !nikkudState.value
        // Reads the flipped value, so only turning nikud off clears teamim.
        if (!nikkudState.value) teamimState.value = false
    }
}
