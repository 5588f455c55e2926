package com.cyvilin.ui.reader

import com.cyvilin.data.UserPreferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps UserPreferences → its reader opacity and forwards it downstream. */
class ReaderOpacityCollector(private val downstream: FlowCollector<Int>) : FlowCollector<UserPreferences> {
    override suspend fun emit(value: UserPreferences) {
        // Every preferences emission forwards an opacity, even when it is unchanged.
        downstream.emit(value.readerOpacityPercent)
    }
}
