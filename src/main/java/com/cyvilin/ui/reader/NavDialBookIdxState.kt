package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Selected book index for the browser; starts at 4. */
private object NavDialBookIdxState : () -> MutableState<Int> {
    /**
     * Each call returns a new state, so the caller must remember it.
     */
    override fun invoke(): MutableState<Int> = mutableStateOf(4)
}
