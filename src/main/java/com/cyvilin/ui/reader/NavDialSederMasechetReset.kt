/*
 * Selecting seder i also resets masechetIdx to 0, so a tractate index from the previous seder is
 * not carried into the new one.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class NavDialSederMasechetReset(
    private val sederIdx: MutableState<Int>,
    private val masechetIdx: MutableState<Int>,
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        sederIdx.value = i
        masechetIdx.value = 0
    }
}
