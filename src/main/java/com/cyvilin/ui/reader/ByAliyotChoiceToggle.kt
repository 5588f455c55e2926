/*
 * Stores the negation of the byAliyot flag captured at construction into the shared choice state,
 * so repeat calls write the same value.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Flips the aliyot-display choice — `{ byAliyotChoice = !byAliyot }`. */
class ByAliyotChoiceToggle(
    private val byAliyot: Boolean,
    private val byAliyotChoice: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        byAliyotChoice.value = !byAliyot
    }
}
