package com.cyvilin.ui.reader

import com.cyvilin.data.AliyotPartitioner

/**
 * Verses grouped under one title; sections count as main reading unless extra is set.
 */
private data class ReaderSection(
    val title: String,
    val verses: List<AliyotPartitioner.TaggedVerse>,
    /** whether chapter starts are marked in this section */
    val markChapters: Boolean,
    /** marks an additional section beyond the main reading */
    val extra: Boolean = false,
)
