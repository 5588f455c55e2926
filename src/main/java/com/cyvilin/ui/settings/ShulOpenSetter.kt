/*
 * A callback that passes the Boolean it receives to setOpen with its held state.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

private class ShulOpenSetter(
    private val openState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(open: Boolean) { setOpen(openState, open) }
}
