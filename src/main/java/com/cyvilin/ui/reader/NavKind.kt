package com.cyvilin.ui.reader

/** Which corpus a prev/next swipe follows. */
enum class NavKind { TORAH, TEHILLIM, PROPHETS, TANYA, TALMUD }
