/*
 * Maps the pointer's height on the track to a list index and scrolls the list straight to that
 * item.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class FastScrollDrag(
    private val itemCount: Int,
    private val scope: CoroutineScope,
    private val trackHeight: MutableState<Float>,
    private val listState: LazyListState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float,
    ) {
        val frac = (change.position.y / trackHeight.value).coerceIn(0f, 1f)
        // Example: y 150 on a 300 track with 11 items gives 0.5 × 10 = item 5; with no items, the
        // index stays 0.
        val target = (frac * (itemCount - 1)).toInt().coerceAtLeast(0)
        scope.launch { listState.scrollToItem(target) }
    }
}
