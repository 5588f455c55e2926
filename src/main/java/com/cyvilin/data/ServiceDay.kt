package com.cyvilin.data

/** Kind of day for the service. */
enum class ServiceDay { WEEKDAY, EREV_SHABBAT, SHABBAT }
