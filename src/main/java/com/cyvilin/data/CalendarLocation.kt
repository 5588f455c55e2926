package com.cyvilin.data

/** Whether the calendar follows Israel's or the diaspora's holidays and readings. */
enum class CalendarLocation { ISRAEL, DIASPORA }
