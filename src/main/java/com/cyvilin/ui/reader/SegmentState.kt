package com.cyvilin.ui.reader

import com.cyvilin.data.LearningPick

/** The reader's segment tab row: which [LearningPick]s are offered plus which one is showing.
 *  [active] is null when it isn't one of [picks]. */
class SegmentState(
    val picks: List<LearningPick>,
    active: LearningPick?,
) {
    /**
     * A null pick and an unoffered pick both become null, so active is always null or one of
     * picks.
     */
    val active: LearningPick? = active.takeIf { it != null && it in picks }

    /** Re-derives the state for [newPicks]: keeps the active tab if it is still offered, else the
     *  one at the same position, else the last. Empty [newPicks] → null active. */
    fun withPicks(newPicks: List<LearningPick>): SegmentState = SegmentState(newPicks,
        when (val old = active) {
            // No active tab stays none. Example: picks [PORTION, TEHILIM, TANYA] with TANYA active
            // and newPicks [PORTION, TEHILIM] gives index 2, which is missing, so the last tab,
            // TEHILIM, becomes active.
            null -> null
            in newPicks -> old
            // Active left the new set: keep the same position, else the last tab.
            else -> newPicks.getOrNull(picks.indexOf(old)) ?: newPicks.lastOrNull()
        })

    /** Shows [pick] if it's offered, else returns [this] unchanged. */
    fun select(pick: LearningPick): SegmentState = if (pick in picks) SegmentState(picks, pick) else this

    /** Shows [pick] without checking it first; a pick that isn't offered leaves no tab active. */
    fun showing(pick: LearningPick?): SegmentState = SegmentState(picks, pick)

    /**
     * Equality compares picks and the normalised active, so inputs that clamp to the same tab
     * compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is SegmentState && other.picks == picks && other.active == active

    /**
     * Uses the same fields as equals, so equal states hash alike.
     */
    override fun hashCode(): Int = picks.hashCode() * 31 + (active?.hashCode() ?: 0)

    /**
     * In openingPick, a segment naming any LearningPick wins even when it isn't in picks, and the
     * new state then has no active tab.
     */
    companion object {
        /** The tab to open on: the pick named [segment], else for chitas the first offered in
         *  [CHITAS_ORDER], else the first of [picks], else a per-mode default. */
        fun openingPick(mode: String, segment: String?, picks: List<LearningPick>): LearningPick =
            LearningPick.values().firstOrNull { it.name == segment }
                ?: (if (mode == "chitas") CHITAS_ORDER.firstOrNull { it in picks } else null)
                ?: picks.firstOrNull()
                ?: if (mode == "chitas") LearningPick.PORTION else LearningPick.TEHILIM

        /** Maps a reader mode to its segment, or null for other modes. */
        fun pickForMode(mode: String): LearningPick? = when (mode) {
            "tehillim" -> LearningPick.TEHILIM; "parsha" -> LearningPick.PORTION
            "haftarah" -> LearningPick.HAFTARAH; "daf" -> LearningPick.DAF
            "tanya" -> LearningPick.TANYA
            else -> null
        }

        /** The restore-scroll key: the segment name for segment modes (else the mode itself),
         *  plus the content id so each book keeps its own entry. */
        fun scrollKey(mode: String, contentId: Long): String =
            "${pickForMode(mode)?.name ?: mode}#$contentId"

        /** Segment → mode, the inverse of [pickForMode]. */
        fun modeFor(pick: LearningPick): String = when (pick) {
            // Without an else branch, adding a LearningPick fails to compile until it is mapped
            // here.
            LearningPick.TEHILIM -> "tehillim"; LearningPick.PORTION -> "parsha"
            LearningPick.HAFTARAH -> "haftarah"; LearningPick.TANYA -> "tanya"
            LearningPick.DAF -> "daf"
        }

        /** Preferred order of the chitas tabs when opening. */
        private val CHITAS_ORDER = listOf(LearningPick.PORTION, LearningPick.TEHILIM, LearningPick.TANYA)
    }
}
