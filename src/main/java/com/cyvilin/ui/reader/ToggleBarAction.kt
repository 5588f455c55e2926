/*
 * Flips barExpanded between true and false on each call.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class ToggleBarAction(
    private val barExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { barExpanded.value = !barExpanded.value }
}
