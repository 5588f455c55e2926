package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates a fresh state holding the parts that are chosen by default.
internal val initialShareParts: () -> MutableState<Set<String>> = { mutableStateOf(setOf("SETTINGS", "SHUL")) }
