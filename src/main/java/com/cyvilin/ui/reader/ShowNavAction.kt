/*
 * A callback that only raises the navigator flag.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Shows the navigator. */
internal class ShowNavAction(private val showNav: MutableState<Boolean>) : () -> Unit {
    /**
     * Sets rather than toggles, so repeated calls keep it shown.
     */
    override fun invoke() { showNav.value = true }
}
