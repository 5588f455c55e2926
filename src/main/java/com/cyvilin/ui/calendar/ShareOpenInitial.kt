package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Creates the share sheet's open flag; it starts closed. */
private val shareOpenInitial: () -> MutableState<Boolean> = { mutableStateOf(false) }
