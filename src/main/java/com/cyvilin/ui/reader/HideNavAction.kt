/*
 * Hides navigation by setting the shared showNav state to false.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class HideNavAction(private val showNav: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showNav.value = false }
}
