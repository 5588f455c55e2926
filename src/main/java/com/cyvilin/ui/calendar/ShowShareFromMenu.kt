/*
 * Function object that sets the captured showShare state to true; repeated invokes keep it true.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

internal class ShowShareFromMenu(
    private val showShare: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showShare.value = true
    }
}
