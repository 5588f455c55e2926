/*
 * Sets the shared showNav state to true; calling it again changes nothing.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** `{ showNav = true }` */
class ShowNavOn(private val showNav: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNav.value = true
    }
}
