package com.cyvilin.ui.reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Defensive restore: if the UI is at the default (18) but the persisted
 * preference is a different value, put the persisted value back.
 */
@Composable
fun textSizeRestore(textSize: MutableState<Float>, persistedSize: State<Float>) {
    LaunchedEffect(persistedSize.value) {
        // Only a UI still at 18 is overwritten, so a size the user already changed is kept.
        if (textSize.value == 18f && persistedSize.value != 18f) textSize.value = persistedSize.value
    }
}
