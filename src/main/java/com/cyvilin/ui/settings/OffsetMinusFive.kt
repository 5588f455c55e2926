/*
 * Sets the offset text to minutes minus five; null minutes counts as zero, giving "-5".
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

internal class OffsetMinusFive(
    private val minutes: Int?,
    private val offset: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        offset.value = ((minutes ?: 0) - 5).toString()
    }
}
