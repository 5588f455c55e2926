/*
 * Wraps toDelete in a plain function object, so callers can pass it wherever a () -> Unit is
 * expected.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import com.cyvilin.data.ShulLine

// Dismisses the pending delete confirmation.
internal class ClearShulLineSelection(
    private val toDelete: MutableState<ShulLine?>,
) : () -> Unit {
    override fun invoke() {
        toDelete.value = null
    }
}
