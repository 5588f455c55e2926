package com.cyvilin.ui.reader

import com.cyvilin.data.ChitasSchedule
import com.cyvilin.data.ElulTehillim
import com.cyvilin.data.LearningPick
import com.cyvilin.data.Nusach
import com.cyvilin.data.SegmentPortion
import com.cyvilin.data.SegmentPortions
import com.cyvilin.data.SpecialReadings
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate

/**
 * Opens the [pick] segment for [date]: fetches the weekly and daily refs it needs, resolves its
 * portion and shows it under the header [label] in [mode].
 */
internal suspend fun ReaderViewModel.openSegmentBody(
    pick: LearningPick, date: LocalDate, label: String, mode: String,
) {
    // The weekly portion is needed for Parsha/Haftarah; the daily text for Tanya/Daf.
    val needsWeekly = pick == LearningPick.PORTION || pick == LearningPick.HAFTARAH
    val needsDaily = pick == LearningPick.TANYA || pick == LearningPick.DAF
    val weekly = if (needsWeekly)
        // A cached weekly ref is reused as is. A fetch uses the parsha date for date, and only a
        // successful result is cached, so a failed fetch is tried again on the next open.
        weeklyCache ?: repo.parshaFor(ChitasSchedule.parshaDateFor(date), diasporaPref).getOrNull()
            ?.also { weeklyCache = it }
    else null
    val daily = if (needsDaily)
        // Only a successful fetch is cached, so a failure here is retried on the next open.
        dailyCache ?: repo.dayFor(date, diasporaPref).getOrNull()?.also { dailyCache = it }
    else null
    // A needed ref that couldn't be fetched leaves the segment unshowable.
    if (needsWeekly && weekly == null || needsDaily && daily == null) {
        // The title and mode stay set so the tab row still shows while the error is
        // displayed.
        show(ReaderViewModel.UiState(loading = false, error = "offline",
            title = label, mode = mode))
        return
    }
    // When the day has a Tanya ref, the next day's refs are fetched too (only for this segment).
    val tanyaRef = daily?.tanyaRef
    // For any other pick, or a blank Tanya ref, tomorrow stays null. A failed fetch also leaves it
    // null without blocking the segment.
    val tomorrow = if (pick != LearningPick.TANYA || tanyaRef.isNullOrBlank()) null
    else tomorrowCache ?: repo.dayFor(date.plusDays(1), diasporaPref).getOrNull()
        ?.also { tomorrowCache = it }

    val jd = JewishDate(date)
    // Honour the Elul Tehillim toggle: when off, no Elul portion is added.
    val elulRef = if (pick == LearningPick.TEHILIM &&
        (latestPrefs?.showElulTehillim != false))
        // Missing prefs count as on. A null portion gives an empty ref, as every other pick does.
        ElulTehillim.portionFor(jd.jewishMonth, jd.jewishDayOfMonth)?.sefariaRef.orEmpty() else ""

    // Until prefs load, Ashkenaz is used.
    val nusach = latestPrefs?.nusach ?: Nusach.ASHKENAZ
    // Shared resolver: maps the pick to its portion for the day.
    val seg = SegmentPortions.portion(
        pick, date, jd.jewishDayOfMonth, jd.daysInJewishMonth,
        weekly, daily, tomorrow, elulRef, hebrewTitles,
        israel = !diasporaPref, nusach = nusach,
    )
    when (seg) {
        SegmentPortion.Unavailable -> show(ReaderViewModel.UiState(loading = false,
            title = label, mode = mode, unavailable = true))
        is SegmentPortion.Daf -> loadDaf(seg.indices, seg.title)
        is SegmentPortion.Text -> {
            // The portion itself is passed on only when it carries a weekly alternative, a Megillah,
            // folded aliyot or a Maftir.
            val hasOther = seg.weeklyAlternative != null || seg.megillah != null ||
                seg.foldAliyot || seg.maftir != null
            // fallbackRef carries the day's Tanya ref for Tanya, else the weekly alternative's ref,
            // and is empty when there is none.
            load(seg.mode, seg.ref, seg.title, diaspora = diasporaPref,
                elulRef = seg.elulRef, aliyot = seg.aliyot, trimLast = seg.trimLast,
                fallbackRef = if (pick == LearningPick.TANYA) daily?.tanyaRef.orEmpty()
                           else seg.weeklyAlternative?.ref.orEmpty(),
                openAliyah = seg.openAliyah,
                specialBanner = if (!hasOther) null else seg)
            // A special Haftarah for the day replaces the weekly one; otherwise a weekly portion
            // with several Haftarot offers them as choices.
            val hasSpecialHaftarah = SpecialReadings.forDate(date, !diasporaPref,
                latestPrefs?.nusach ?: Nusach.ASHKENAZ)?.haftarah != null
            // A single Haftarah offers no choice. haftarahChoices is left untouched, not cleared,
            // when nothing is set.
            if (pick == LearningPick.HAFTARAH && !hasSpecialHaftarah && weekly != null)
                weekly.haftarot?.takeIf { it.size > 1 }?.let { haftarahChoices.value = it }
        }
    }
}
