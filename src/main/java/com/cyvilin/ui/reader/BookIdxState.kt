/*
 * Creates the book index state, which starts at index 4.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun BookIdxState(): MutableState<Int> {
    return mutableStateOf(4)
}
