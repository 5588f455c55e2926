/*
 * Writes the index the dial passes in to the shared bookIdx state, which Compose readers observe.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class NavDialSetBookIdx(
    private val bookIdx: MutableState<Int>,
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        bookIdx.value = i
    }
}
