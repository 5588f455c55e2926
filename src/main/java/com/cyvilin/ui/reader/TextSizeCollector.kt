package com.cyvilin.ui.reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

/**
 * Persist a text-size change only once the user settles on a value: the initial
 * value is skipped and each change is saved after a 500 ms pause.
 */
@Composable
fun collectTextSize(textSize: MutableState<Float>, activity: TextReaderActivity) {
    LaunchedEffect(Unit) {
        // drop(1) skips the starting value; collectLatest cancels a pending delay on each new
        // size, so only the settled size is saved.
        snapshotFlow { textSize.value }.drop(1).collectLatest { s ->
            delay(500)
            activity.vm.setTextSize(s)
        }
    }
}
