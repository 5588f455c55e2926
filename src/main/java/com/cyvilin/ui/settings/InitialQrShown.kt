package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates a fresh state for whether the QR code is shown; hidden at first.
internal val initialQrShown: () -> MutableState<Boolean> = { mutableStateOf(false) }
