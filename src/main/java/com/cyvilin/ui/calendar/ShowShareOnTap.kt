/*
 * On invoke, writes true into the shared showShare state; resetting it to false is left to other
 * code.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

internal class ShowShareOnTap(
    private val showShare: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showShare.value = true
    }
}
