/*
 * Flips the given boolean state by reading it and writing back its negation.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class ToggleByAliyotAction(
    private val byAliyot: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The state is read and then written, so true becomes false and false becomes true.
        ReaderScreenStates.writeByAliyot(byAliyot, !ReaderScreenStates.readByAliyot(byAliyot))
    }
}
