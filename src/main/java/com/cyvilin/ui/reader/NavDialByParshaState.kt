/*
 * Each call creates a new Compose state for the picker mode, starting as true, meaning by parsha.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Picker mode — true = by parsha. */
private object NavDialByParshaState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
