/*
 * Creates the parsha-mode toggle state, which starts out true.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun ByParshaState(): MutableState<Boolean> {
    return mutableStateOf(true)
}
