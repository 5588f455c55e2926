package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

/**
 * Composes the three chitas legs into one [ChitasPortion] for a given
 * date. The three sources have different cadences:
 *
 * - **Chumash** advances with the week – keyed off this week's parsha
 *   ([ParshaRef]) and indexed by day-of-week (1..7).
 * - **Tehillim** advances with the Hebrew day of the month via
 *   [TehillimSchedule].
 * - **Tanya** comes from the [ParshaRef] passed in.
 */
object ChitasSchedule {

    /** The Parsha Date — the Saturday on or after [advanced], which keys
     *  the Chumash part of chitas. */
    fun parshaDateFor(advanced: LocalDate): LocalDate =
        advanced.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))

    /**
     * [weekly] with its Tanya fields replaced by those of [daily]; the
     * parsha fields stay weekly.
     */
    fun withDailyTanya(weekly: ParshaRef, daily: ParshaRef): ParshaRef =
        weekly.copy(
            tanyaRef = daily.tanyaRef,
            tanyaLabel = daily.tanyaLabel,
            tanyaLabelHe = daily.tanyaLabelHe
        )

    /**
     * The Tanya leg to render for [day], given the [nextDay]'s Tanya ref.
     *
     * When the next day has a non-blank ref, the leg is the span from
     * [day]'s ref to it as built by [TanyaSpan.spanRef]; if that span
     * resolves the leg is marked exact. Otherwise the day's own ref is
     * used. Returns a blank leg when [day] has no Tanya ref.
     */
    fun tanyaLegRef(day: ParshaRef, nextDay: ParshaRef?): TanyaLeg {
        val ref = day.tanyaRef
        // No span is attempted without the day's own ref.
        if (ref.isBlank()) return TanyaLeg("", false)
        // A blank next-day ref is treated as no next day.
        val nextRef = nextDay?.tanyaRef?.takeIf { it.isNotBlank() }
        val span = nextRef?.let { TanyaSpan.spanRef(ref, it) }
        // When [TanyaSpan.spanRef] returns null the day's own ref is used, marked not exact.
        return if (span != null) TanyaLeg(span, true) else TanyaLeg(ref, false)
    }

    /**
     * @param advanced the day's date, already advanced past Tzais by the
     *   caller when needed.
     * @param hebrewDay Hebrew day-of-month of [advanced].
     * @param daysInMonth Hebrew month length, passed to [TehillimSchedule].
     * @param parsha the [ParshaRef] for this week's Parsha Date (use
     *   [parshaDateFor] to compute it from [advanced]).
     */
    fun portionFor(
        advanced: LocalDate,
        hebrewDay: Int,
        daysInMonth: Int,
        parsha: ParshaRef
    ): ChitasPortion {
        // DayOfWeek.value runs Monday=1..Sunday=7, so % 7 turns Sunday into 0, giving Sunday 1,
        // Monday 2 and Saturday 7.
        val aliyahIndex = (advanced.dayOfWeek.value % 7) + 1      // Sun=1 .. Sat=7
        // Only the first seven aliyot count, and a missing entry yields an empty ref instead of
        // throwing.
        val chumashRef = parsha.aliyot.take(7).getOrNull(aliyahIndex - 1).orEmpty()
        val tehillim = TehillimSchedule.portionFor(hebrewDay, daysInMonth)
        // The Tanya fields are copied straight from [parsha], so a daily Tanya must already be
        // merged in, e.g. with [withDailyTanya].
        return ChitasPortion(
            chumashRef = chumashRef,
            chumashParsha = parsha.nameEn,
            chumashParshaHe = parsha.nameHe,
            aliyahIndex = aliyahIndex,
            tehillimRef = tehillim.sefariaRef,
            tehillimFirst = tehillim.firstChapter,
            tehillimLast = tehillim.lastChapter,
            tanyaRef = parsha.tanyaRef,
            tanyaLabel = parsha.tanyaLabel,
            tanyaLabelHe = parsha.tanyaLabelHe
        )
    }

    /**
     * Three fixed legs — Chumash, Tehillim, and Tanya — as display
     * titles. Tehillim chapter numbers are written as Hebrew numerals
     * when [hebrew] is set.
     */
    fun legTitles(p: ChitasPortion, hebrew: Boolean): List<String> {
        val hcf = HebrewDateFormatter()
        fun n(number: Int): String = if (hebrew) hcf.formatHebrewNumber(number) else number.toString()
        // [AliyotPartitioner.aliyahName] takes a zero-based index out of 7, while aliyahIndex is
        // 1..7.
        val aliyahName = AliyotPartitioner.aliyahName(p.aliyahIndex - 1, 7, hebrew)
        // A single chapter is shown alone, and a range is joined with an en dash.
        val tehillim = if (p.tehillimFirst == p.tehillimLast) n(p.tehillimFirst)
        else "${n(p.tehillimFirst)}–${n(p.tehillimLast)}"
        // The Hebrew Tanya title falls back to the English label when the Hebrew one is blank.
        return if (hebrew) listOf(
            "חומש — ${p.chumashParshaHe}, $aliyahName",
            "תהילים $tehillim",
            "תניא — ${p.tanyaLabelHe.ifBlank { p.tanyaLabel }}"
        )
        else listOf(
            "Chumash — ${p.chumashParsha}, $aliyahName",
            "Tehillim $tehillim",
            "Tanya — ${p.tanyaLabel}"
        )
    }

}
