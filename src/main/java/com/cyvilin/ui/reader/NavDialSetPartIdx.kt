/*
 * Writes the index the dial passes in to the shared partIdx state, which Compose readers observe.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class NavDialSetPartIdx(
    private val partIdx: MutableState<Int>,
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        partIdx.value = i
    }
}
