package com.cyvilin.ui.reader

import com.cyvilin.data.UserPreferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps UserPreferences → its reader text size and forwards it downstream. */
class ReaderTextSizeCollector(private val downstream: FlowCollector<Float>) :
    FlowCollector<UserPreferences> {
    override suspend fun emit(value: UserPreferences) {
        // Every preferences emission forwards a size, even when it is unchanged.
        downstream.emit(value.readerTextSizeSp)
    }
}
