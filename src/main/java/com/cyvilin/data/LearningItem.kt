package com.cyvilin.data

/**
 * A learning pick with the reference pill shown beside it, if any.
 */
data class LearningItem(
    val pick: LearningPick,
    val reference: PillSpec?,
)
