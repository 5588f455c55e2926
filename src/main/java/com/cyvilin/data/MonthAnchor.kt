package com.cyvilin.data

/** A month in either the Hebrew or the Gregorian calendar. */
data class MonthAnchor(val hebrew: Boolean, val year: Int, val month: Int)
