package com.cyvilin.data

/**
 * ReaderWindows takes the first and last chapters here as window bounds.
 */
data class SefariaText(
    val heRef: String,
    val chapters: List<Chapter>,
    /** Section headings carried by the text; null when none were supplied. */
    val sectionTitles: List<SectionTitle>? = null,
)
