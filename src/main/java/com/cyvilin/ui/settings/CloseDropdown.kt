/*
 * A callback object that calls setOpen with its held state and false.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

private class CloseDropdown(
    private val openState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setOpen(openState, false) }
}
