package com.cyvilin.data

/** Where the zmanim position comes from: the device's location or a city chosen by hand. */
enum class ZmanimLocationSource { GPS, MANUAL }
