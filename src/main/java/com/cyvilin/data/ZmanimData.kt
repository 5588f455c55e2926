package com.cyvilin.data

import java.util.Date

/** The chosen zmanim of a day in time order, and which one comes next. */
data class ZmanimData(val entries: List<ZmanEntry>, val nextKey: String?, val nextTime: Date?)

/** One zman: its key, English name, time and formatted time; passed or next relative to now. */
data class ZmanEntry(
    val key: String,
    val displayName: String,
    val time: Date?,
    val timeString: String,
    val isPast: Boolean,
    val isNext: Boolean,
)
