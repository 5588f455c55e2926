/*
 * Creates a new nullable Boolean Compose state starting at null, which differs from both an
 * explicit true and false.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ByAliyotChoiceStateFactory : () -> MutableState<Boolean?> {
    override fun invoke(): MutableState<Boolean?> = mutableStateOf<Boolean?>(null)
}
