package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Flips the top bar's expanded state. */
internal class BarToggleAction(private val barExpanded: MutableState<Boolean>) : () -> Unit {
    /**
     * Read-then-write flip; two calls bring back the original state.
     */
    override fun invoke() { barExpanded.value = !barExpanded.value }
}
