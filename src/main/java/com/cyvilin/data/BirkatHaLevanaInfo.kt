package com.cyvilin.data

import java.util.Date

/** Status of the current birkat halevana window. */
data class BirkatHaLevanaInfo(
    val isOpenNow: Boolean,
    val earliestStart: Date?,
    val latestEnd: Date?,
    val statusText: String,
)
