/*
 * Singleton factory that returns a new observable Boolean state, starting at false, on every call.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BarExpandedStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
