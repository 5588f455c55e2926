package com.cyvilin.data

/**
 * Splits Maftir verses across the [aliyot] slots using [AliyotPartitioner] and returns one
 * [Section] per slot; the last slot is titled Maftir, the others Rosh Chodesh. Without a
 * partition, all verses form a single Maftir section.
 */
object MaftirSections {

    data class Section(val title: String, val verses: List<AliyotPartitioner.TaggedVerse>)

    fun split(chapters: List<Chapter>, aliyot: List<String>, hebrew: Boolean): List<Section> {
        /**
         * An empty aliyot list skips the partitioner and uses the single-section fallback.
         */
        val partitioned = if (aliyot.isEmpty()) emptyList() else AliyotPartitioner.partition(chapters, aliyot)
        if (partitioned.isEmpty()) {
            val all = chapters.flatMap { ch -> ch.verses.map { AliyotPartitioner.TaggedVerse(ch.number, it) } }
            return if (all.isEmpty()) emptyList() else listOf(Section(name(true, hebrew), all))
        }
        /**
         * Only the slot whose index equals aliyot.lastIndex is titled Maftir, even if the
         * partitioner returns fewer slots.
         */
        return partitioned.map { ps ->
            Section(name(ps.index == aliyot.lastIndex, hebrew), ps.verses)
        }
    }

    private fun name(isMaftirSlot: Boolean, hebrew: Boolean): String = if (isMaftirSlot) {
        if (hebrew) "מפטיר" else "Maftir"
    } else {
        if (hebrew) "ראש חודש" else "Rosh Chodesh"
    }
}
