package com.cyvilin.data

// One loaded run of continuous chapters — the unit ReaderWindows operates on. spanBooks, when set
// (one per chapter), overrides the book sequence for book lookup and disables next/prev fetching.
data class ReaderWindow(
    val bookEn: String,
    val chapters: List<Chapter>,
    val firstChapter: Int,
    val lastChapter: Int,
    val firstPartial: Boolean,
    val lastPartial: Boolean,
    val firstBookEn: String = bookEn,
    val spanBooks: List<String>? = null,
)
