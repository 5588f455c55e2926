/*
 * A callback bound to one anchor that first stores it through setAnchor and then calls setOpen
 * with false.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import com.cyvilin.data.Anchor

private class SelectAnchor(
    private val a: Anchor,
    private val anchorState: MutableState<Anchor>,
    private val openState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setAnchor(anchorState, a)
        setOpen(openState, false)
    }
}
