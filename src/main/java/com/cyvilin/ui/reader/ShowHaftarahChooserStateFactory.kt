/*
 * Creates a new Compose boolean state, starting at false, on every call, so no two callers share
 * one instance.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowHaftarahChooserStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
