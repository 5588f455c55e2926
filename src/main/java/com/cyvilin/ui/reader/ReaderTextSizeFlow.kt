package com.cyvilin.ui.reader

import com.cyvilin.data.UserPreferences

/** The one slice the reader takes from UserPreferences — its text size. */
class ReaderTextSizeFlow(
    private val source: kotlinx.coroutines.flow.Flow<UserPreferences>,
) : kotlinx.coroutines.flow.Flow<Float> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Float>) {
        // Each collector collects source anew and gets one text size per preferences update.
        source.collect(ReaderTextSizeCollector(collector))
    }
}
