/*
 * Builds a fresh Compose state seeded with the teamim flag captured at construction; its code
 * matches TeamimStateFactory.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class SavedTeamimStateFactory(private val teamim: Boolean) : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(teamim)
}
