/*
 * Holds a fixed index i from construction and writes it to masechetIdx when invoked, so each
 * instance always selects the same entry.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class NavDialSetMasechetIdx(
    private val i: Int,
    private val masechetIdx: MutableState<Int>,
) : () -> Unit {
    override operator fun invoke() {
        masechetIdx.value = i
    }
}
