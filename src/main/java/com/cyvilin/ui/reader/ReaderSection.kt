package com.cyvilin.ui.reader

import com.cyvilin.data.AliyotPartitioner

/**
 * One row of the reader's list: a [Section] heading, or the [Lines] of verses under it. Both carry
 * the [group] they fold with, the [book] their verses come from and the [aliyah] they belong to.
 */
internal sealed class ReaderSection {
    abstract val group: Int
    abstract val book: String?
    abstract val aliyah: Int?

    /** A heading: an aliyah's name, a chapter, a prayer, a daf, the maftir or the Elul psalms. */
    data class Section(
        val title: String,
        override val group: Int,
        override val book: String? = null,
        override val aliyah: Int? = null,
    ) : ReaderSection()

    /**
     * Verses grouped under one title; sections count as main reading unless extra is set.
     */
    data class Lines(
        val title: String,
        val verses: List<AliyotPartitioner.TaggedVerse>,
        /** whether chapter starts are marked in this section */
        val markChapters: Boolean,
        /** marks an additional section beyond the main reading */
        val extra: Boolean = false,
        override val group: Int = 0,
        override val book: String? = null,
        override val aliyah: Int? = null,
        /** the Elul psalms, whose verses always name Psalms */
        val elul: Boolean = false,
        /** prayer text, whose instruction runs are styled apart */
        val prayer: Boolean = false,
    ) : ReaderSection()
}
