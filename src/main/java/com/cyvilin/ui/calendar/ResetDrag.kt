/*
 * Zeroes the shared drag offset when a drag gesture is cancelled.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

class ResetDrag(private val drag: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        drag.value = 0f
    }
}
