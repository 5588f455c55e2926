package com.cyvilin.data

/** How zmanim are written: "6:42 PM" or "18:42". */
enum class ZmanimTimeFormat { TWELVE_HOUR, TWENTY_FOUR_HOUR }
