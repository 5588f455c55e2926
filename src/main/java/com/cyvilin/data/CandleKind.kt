package com.cyvilin.data

/** Kind of day a candle-lighting entry belongs to. */
enum class CandleKind { SHABBAT, YOM_TOV, SHABBAT_YOM_TOV }
