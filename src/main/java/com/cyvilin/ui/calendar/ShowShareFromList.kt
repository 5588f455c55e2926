/*
 * Sets the shared showShare state to true on invoke; nothing here ever resets it to false.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

internal class ShowShareFromList(
    private val showShare: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showShare.value = true
    }
}
