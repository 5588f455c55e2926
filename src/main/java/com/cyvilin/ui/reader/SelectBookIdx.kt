/*
 * Callback that hands its fixed index i and the state to setNavDialBookIdx.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class SelectBookIdx(
    private val i: Int,
    private val bookIdx: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() { setNavDialBookIdx(bookIdx, i) }
}
