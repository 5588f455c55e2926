package com.cyvilin.data

import java.time.LocalDate

/**
 * Resolves what each Learning tile actually teaches for a day.
 * Pure and Android-free, so the fallback rules are JVM-testable and the day-sheet
 * and the reader can never disagree about the same portion.
 */
object SegmentPortions {

    /** Open a Learning segment on the day's reading for it.
     *
     *  - TEHILIM: the scheduled chunk for the Hebrew day of the month.
     *  - PORTION: the day's special Torah reading when there is one, otherwise
     *    the weekly parsha; Unavailable when neither exists.
     *  - HAFTARAH: the day's special haftarah, else the weekly parsha's first
     *    haftarah; Unavailable when neither exists.
     *  - TANYA: the day's Tanya leg from the Chitas schedule.
     *  - DAF: the span of daf indices covered by the day's daf items. */
    fun portion(
        pick: LearningPick,
        advanced: LocalDate,
        hebrewDay: Int,
        daysInMonth: Int,
        weekly: ParshaRef?,
        daily: ParshaRef?,
        tomorrow: ParshaRef?,
        elulRef: String,
        hebrew: Boolean,
        israel: Boolean = false,
        nusach: Nusach = Nusach.ASHKENAZ
    ): SegmentPortion = when (pick) {
        LearningPick.TEHILIM -> {
            val p = TehillimSchedule.portionFor(hebrewDay, daysInMonth)
            SegmentPortion.Text("tehillim", p.sefariaRef, ReaderButtons.tehillimLabel(p, hebrew), emptyList(), null, elulRef)
        }
        LearningPick.PORTION -> {
            val weeklyText = weekly?.takeIf { it.sefariaRef.isNotBlank() }?.let {
                // dayOfWeek.value runs Monday=1 to Sunday=7, so % 7 maps Sunday to 0 and Saturday
                // to 6 (Tuesday gives 2). A weekly parsha with a blank ref counts as absent.
                SegmentPortion.Text("parsha", it.sefariaRef, if (hebrew) it.nameHe else it.nameEn, aliyot = it.aliyot, openAliyah = advanced.dayOfWeek.value % 7)
            }
            // A special day's reading takes precedence over the weekly parsha.
            val special = SpecialReadings.forDate(advanced, israel, nusach)?.let { specialPortion(it, weeklyText, hebrew) }
            // specialPortion returns null when the day adds nothing, so the plain weekly text is
            // used. Unavailable only when there is neither a special reading nor a weekly parsha.
            special ?: weeklyText ?: SegmentPortion.Unavailable
        }
        LearningPick.HAFTARAH -> {
            val special = SpecialReadings.forDate(advanced, israel, nusach)?.haftarah
            val weeklyEntry = weekly?.haftarot?.firstOrNull()
            when {
                special != null -> SegmentPortion.Text(
                    "haftarah", special.ref, if (hebrew) special.labelHe else special.labelEn
                )
                // A special haftarah wins even when the weekly parsha has one.
                weeklyEntry == null -> SegmentPortion.Unavailable
                else -> SegmentPortion.Text(
                    "haftarah", weeklyEntry.dottedRef, if (hebrew) weeklyEntry.nameHe else weeklyEntry.nameEn
                )
            }
        }
        LearningPick.TANYA -> {
            // The day's Tanya leg; the label falls back to a generic name when blank.
            val leg = daily?.let { ChitasSchedule.tanyaLegRef(it, tomorrow) }
            // Blank leg refs are treated as no Tanya for the day.
            if (daily == null || leg == null || leg.ref.isBlank()) SegmentPortion.Unavailable
            else SegmentPortion.Text("tanya", leg.ref,
                (if (hebrew) daily.tanyaLabelHe else daily.tanyaLabel).ifBlank { if (hebrew) LearningPick.TANYA.labelHe else "Tanya" },
                trimLast = leg.trimLast)
        }
        LearningPick.DAF -> {
            // The journey spans from the lowest first index to the highest last
            // index among the day's daf items.
            val ranges = daily?.dafItems.orEmpty().mapNotNull { DafSequence.indicesFor(it.ref) }
            // Items whose ref resolves to no indices are dropped; if none resolve, the day is
            // Unavailable.
            if (ranges.isEmpty()) {
                SegmentPortion.Unavailable
            } else {
                // Items covering 3..4 and 10..12 give 3..12, so indices between the items are
                // included too.
                val first = ranges.minOf { it.first }
                val last = ranges.maxOf { it.last }
                // daily cannot be null here, because a null daily yields an empty list, which
                // returned Unavailable above. The label names every daf item, including those
                // whose ref gave no indices.
                val label = daily!!.dafItems.joinToString(" · ") { if (hebrew) it.nameHe else it.nameEn }
                SegmentPortion.Daf(first..last, label)
            }
        }
    }

    /** Builds the portion for a special day. `weekly` is the weekly parsha text,
     *  if any. Null when the day adds nothing to the weekly reading. */
    private fun specialPortion(day: DayReadings, weekly: SegmentPortion.Text?, hebrew: Boolean): SegmentPortion.Text? {
        val torah = day.torah
        val maftir = day.maftir
        return when {
            torah != null -> SegmentPortion.Text(
                "parsha", torah.ref, if (hebrew) day.nameHe else day.nameEn,
                aliyot = torah.aliyot,
                weeklyAlternative = weekly, megillah = day.megillah, foldAliyot = true, maftir = maftir
            )
            // No special Torah reading: the weekly parsha carries the day's maftir
            // and/or megillah.
            weekly != null -> when {
                // day.megillah is copied even when null, replacing whatever megillah the weekly
                // text held.
                maftir != null -> weekly.copy(megillah = day.megillah, maftir = maftir)
                day.megillah != null -> weekly.copy(megillah = day.megillah)
                else -> null
            }
            else -> null
        }
    }

    /** The Haftarah to name in the day sheet: a special day's own haftarah,
     *  otherwise the weekly parsha's first haftarah, null when there is none. */
    fun haftarahLabel(special: DayReadings?, weekly: ParshaRef?, hebrew: Boolean): String? = when {
        special?.haftarah != null -> with(special.haftarah) { if (hebrew) labelHe else labelEn }
        weekly?.haftarot?.firstOrNull() != null -> with(weekly.haftarot.first()) {
            if (hebrew) nameHe else nameEn
        }
        else -> null
    }

    /** The Learning segments a day sheet renders, in order. Today shows only
     *  the picks; other days show all entries. */
    fun daySheetRows(picks: List<LearningPick>, isToday: Boolean): List<LearningPick> =
        if (isToday) picks else LearningPick.entries

    /** The day has its own Torah reading or maftir. */
    fun hasTodaysReading(day: DayReadings?): Boolean = day?.torah != null || day?.maftir != null

    /** Where the special-day section goes: the index of the Portion row if
     *  present, else the index of the first row ordered after Portion, else last. */
    fun daySheetSpecialIndex(rows: List<LearningPick>): Int {
        val p = rows.indexOf(LearningPick.PORTION)
        if (p >= 0) return p
        // Compares enum ordinals, so in rows kept in enum order the section lands where PORTION
        // would have been.
        val after = rows.indexOfFirst { it.ordinal > LearningPick.PORTION.ordinal }
        // When no row follows PORTION, the section is appended, and an empty list gives 0.
        return if (after >= 0) after else rows.size
    }

    /** Wrap a text as a one-chapter section with its verses renumbered from 1;
     *  null when the text has no verses. */
    fun asSection(text: SefariaText, index: Int): Chapter? {
        // Numbering runs across chapters, so chapters of 3 and 2 verses become verses 1 to 5.
        val verses = text.chapters.flatMap { it.verses }
            .mapIndexed { i, v -> Verse(i + 1, v.he, v.en) }
        return if (verses.isEmpty()) null else Chapter(index, verses)
    }

    /** Attribution owed for the source texts of the given daf indices. Only the
     *  sources present in [indices] are credited. */
    fun creditFor(indices: Collection<Int>): List<String> {
        // Indices outside 1..DafSequence.size are ignored before any lookup. An empty collection
        // gives no credits.
        val seen = indices.filter { it in 1..DafSequence.size }
            .map { DafSequence.ref(it) to DafSequence.isBavli(it) }
        val credits = mutableListOf<String>()
        // Each credit appears at most once, always in the order Talmud, Mishnah, Yerushalmi.
        if (seen.any { (_, bavli) -> bavli })
            credits += "Talmud text: William Davidson Edition (Koren), CC BY-NC, via Sefaria"
        if (seen.any { (book, _) -> book.startsWith("Mishnah ") })
            credits += "Mishnah text: Torat Emet / Kulp \"Mishnah Yomit\", CC BY, via Sefaria"
        if (seen.any { (book, _) -> book.startsWith("Jerusalem Talmud ") })
            credits += "Yerushalmi text: Guggenheimer, CC BY, via Sefaria"
        return credits
    }

}
