/*
 * Sets the shared byParsha flag to true; NavDialSetByParshaFalse is the counterpart that clears
 * it.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class NavDialSetByParshaTrue(
    private val byParsha: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        byParsha.value = true
    }
}
