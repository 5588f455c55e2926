/*
 * Factory for the checklist's tick state, returning a fresh Compose state on each call.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyvilin.data.SharePart
import com.cyvilin.data.Shared

// Initially every part the sender included is ticked.
internal class InitialChosenParts(private val shared: Shared) : () -> MutableState<Set<String>> {
    override fun invoke(): MutableState<Set<String>> {
        // Holds enum names, the strings ApplyImportAction maps back with valueOf.
        return mutableStateOf(shared.parts.map { it.name }.toSet())
    }
}
