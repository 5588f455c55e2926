/*
 * Opens the navigator by setting the shared visibility flag to true; HideNavigator reverses this.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

class ShowNavigator(private val showNavigator: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNavigator.value = true
    }
}
