package com.cyvilin.ui.reader

import com.cyvilin.data.UserPreferences

/** The one slice the reader takes from UserPreferences — its opacity. */
class ReaderOpacityFlow(
    private val source: kotlinx.coroutines.flow.Flow<UserPreferences>,
) : kotlinx.coroutines.flow.Flow<Int> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int>) {
        // Each collector collects source anew and gets one opacity per preferences update.
        source.collect(ReaderOpacityCollector(collector))
    }
}
