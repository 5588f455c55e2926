/*
 * Saves text size changes to the view model after they settle.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

internal suspend fun textSizeWatcher(textSize: MutableState<Float>, activity: TextReaderActivity) {
    snapshotFlow { textSize.value }
        .drop(1) // skip initial value
        .collectLatest {
            // collectLatest cancels this wait on each new size, so only a size held for 500 ms is
            // saved.
            delay(500) // debounce
            activity.vm.setTextSize(it)
        }
}
