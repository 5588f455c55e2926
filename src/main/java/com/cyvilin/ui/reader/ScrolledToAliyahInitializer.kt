/*
 * Supplies a fresh Boolean state that starts at false each time it is invoked.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class ScrolledToAliyahInitializer : ((() -> MutableState<Boolean>)) {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
