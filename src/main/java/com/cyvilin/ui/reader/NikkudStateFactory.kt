/*
 * Builds a fresh Compose state seeded with the nikkud flag captured at construction, one per call.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class NikkudStateFactory(private val nikkud: Boolean) : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(nikkud)
}
