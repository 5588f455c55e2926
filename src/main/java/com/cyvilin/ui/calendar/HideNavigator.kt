/*
 * Closes the navigator by setting the shared visibility flag to false.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

class HideNavigator(private val showNavigator: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNavigator.value = false
    }
}
