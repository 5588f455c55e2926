package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Personal dates are added to yours unless replacing is chosen.
internal object ReplaceStateInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        // A fresh state on each call; false maps to PersonalMode.ADD when applying.
        return mutableStateOf(value = false)
    }
}
