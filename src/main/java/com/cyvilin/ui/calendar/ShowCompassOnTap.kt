/*
 * Function object that sets the shared showCompass state to true; calling it again leaves the
 * state unchanged.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

internal class ShowCompassOnTap(
    private val showCompass: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCompass.value = true
    }
}
