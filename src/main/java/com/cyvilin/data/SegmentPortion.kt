package com.cyvilin.data

/**
 * A learning segment resolved into the portion that the learning days divide
 * into pieces: a daf span, a text reading, or nothing resolvable.
 */
sealed interface SegmentPortion {
    /**
     * @property indices positions within the mesechta's daf sequence.
     */
    data class Daf(
        val indices: IntRange,
        val title: String,
    ) : SegmentPortion

    /**
     * A text reading resolved for portion-splitting, split along [aliyot]
     * when present.
     */
    data class Text(
        val mode: String,
        val ref: String,
        val title: String,
        val aliyot: List<String> = emptyList(),
        /** Index of the aliyah to open on, or null. */
        val openAliyah: Int? = null,
        val elulRef: String = "",
        /** Whether the final portion is dropped. */
        val trimLast: Boolean = false,
        /** This leg's reading as a standalone alternative, if any. */
        val weeklyAlternative: Text? = null,
        val megillah: SpecialReading? = null,
        val foldAliyot: Boolean = false,
        val maftir: SpecialReading? = null,
    ) : SegmentPortion

    /**
     * The range couldn't be resolved.
     */
    object Unavailable : SegmentPortion
}
