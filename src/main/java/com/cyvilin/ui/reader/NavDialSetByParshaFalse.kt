/*
 * Clears the shared byParsha flag; NavDialSetByParshaTrue is the counterpart that sets it.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class NavDialSetByParshaFalse(
    private val byParsha: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        byParsha.value = false
    }
}
