package com.cyvilin.data

/** One pill on Today's prayer-button strip: a title and an optional detail. */
data class PillSpec(val title: String, val detail: String?) {
    /** The title joined with the detail, or the title alone when there is no detail. */
    val full: String get() = if (detail.isNullOrBlank()) title else "$title · $detail"
}
