/*
 * Creates the book index state, which starts at index 4.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun BookIdxState(): MutableState<Int> {
    val bookIdx = mutableStateOf(4)
    return bookIdx
}
