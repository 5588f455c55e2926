package com.cyvilin.data

/** A bat or bar mitzvah milestone. */
enum class Milestone { BAT_MITZVAH, BAR_MITZVAH }
