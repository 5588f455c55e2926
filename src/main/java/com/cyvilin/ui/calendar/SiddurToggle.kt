/*
 * Flips the shared siddurOpen state on each invoke, so false becomes true and true becomes false.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

internal class SiddurToggle(
    private val siddurOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        siddurOpen.value = !siddurOpen.value
    }
}
