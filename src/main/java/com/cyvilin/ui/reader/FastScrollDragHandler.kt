/*
 * Turns a drag on the fast-scroll track into a jump. The pointer's y as a fraction of the track
 * height picks an item index, and scrollToItem runs in the given scope.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// FastScroll thumb drag — maps the pointer y within the track to an item
// and jumps there.
internal class FastScrollDragHandler(
    private val itemCount: Int,
    private val scope: CoroutineScope,
    private val trackHeight: MutableState<Float>,
    private val listState: LazyListState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float,
    ) {
        val frac = (change.position.y / trackHeight.value)
            .coerceIn(0f, 1f)
        // Example: with 101 items and y at half the track, the index is 50.
        val idx = (frac * (itemCount - 1)).toInt().coerceAtLeast(0)
        scope.launch { listState.scrollToItem(index = idx) }
    }
}
