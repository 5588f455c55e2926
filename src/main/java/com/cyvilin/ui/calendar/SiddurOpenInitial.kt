package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Creates the siddur section's open flag; it starts collapsed. */
private val siddurOpenInitial: () -> MutableState<Boolean> = { mutableStateOf(false) }
