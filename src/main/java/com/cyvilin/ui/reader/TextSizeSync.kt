package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Can run repeatedly; once textSize differs from 18f, the persisted value is ignored.
 */
internal fun textSizeSync(textSize: MutableState<Float>, persistedSize: State<Float>) {
    // Adopt the persisted size only while textSize is still at the 18f default
    if (textSize.value == 18f && persistedSize.value != 18f) {
        textSize.value = persistedSize.value
    }
}
