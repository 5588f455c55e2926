package com.cyvilin.data

/**
 * The reference pill for a learning pick, or null when its portion is
 * unavailable.
 */
object LearningItems {

    fun referenceFor(pick: LearningPick, portion: SegmentPortion, hebrew: Boolean): PillSpec? = when (portion) {
        SegmentPortion.Unavailable -> null
        is SegmentPortion.Daf -> PillSpec(portion.title, null)
        is SegmentPortion.Text -> {
            // The weekly portion names its open aliyah unless aliyot are folded.
            val a = portion.openAliyah
            when {
                pick == LearningPick.PORTION && a != null && !portion.foldAliyot ->
                    PillSpec("${portion.title}${PillLabelFit.SEPARATOR}${AliyotPartitioner.aliyahName(a, 7, hebrew)}", null)
                else -> PillSpec(portion.title, null)
            }
        }
    }
}
