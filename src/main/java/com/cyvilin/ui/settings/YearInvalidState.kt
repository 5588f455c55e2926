/*
 * Factory for an observable Boolean state starting false; each call returns a new instance.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object YearInvalidState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
