package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/**
 * Sets showNav to false on every call, whatever its current value.
 */
private class HideNavAction(private val showNav: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showNav.value = false }
}
