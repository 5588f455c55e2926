package com.cyvilin.ui.settings

import com.cyvilin.data.HebrewDay
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalCalendar
import com.cyvilin.data.PersonalDate
import com.cyvilin.data.Sex
import com.kosherjava.zmanim.hebrewcalendar.JewishDate

import java.time.LocalDate

/** Draft state of a personal date form; Gregorian input by default. */
data class PersonalDateForm(
    val name: String = "",
    val occasion: Occasion = Occasion.YAHRZEIT,
    val sex: Sex? = null,
    val useHebrew: Boolean = false,
    val gregorian: LocalDate? = null,
    val afterSunset: Boolean = false,
    val hebrew: HebrewDay? = null,
    val leadDays: Int? = null,
    val note: String = ""
) {
    /** The Hebrew date this entry actually resolves to, regardless of which
     *  field it was entered in. Adar II in a non-leap year becomes Adar, and
     *  the day is clamped to the month's length. */
    fun resolvedHebrew(): HebrewDay? = when {
        !useHebrew -> gregorian?.let { PersonalCalendar.fromGregorian(it, afterSunset) }
        else -> hebrew?.let { day ->
            val safeMonth = if (day.month == JewishDate.ADAR_II && !JewishDate(day.year, JewishDate.TISHREI, 1).isJewishLeapYear) JewishDate.ADAR else day.month
            // Clamps an out-of-range day, e.g. day 30 in a 29-day month is saved as day 29.
            val safeDay = minOf(day.day, JewishDate(day.year, safeMonth, 1).daysInJewishMonth)
            HebrewDay(day.year, safeMonth, safeDay)
        }
    }

    /** Flip input modes. Switching to Hebrew seeds the Hebrew field from the
     *  currently resolved date, the previous Hebrew value, or [fallback]. */
    fun withHebrewMode(on: Boolean, fallback: HebrewDay): PersonalDateForm {
        // No change when the mode is already set, so the typed Hebrew value is not overwritten.
        if (on == useHebrew) return this
        return if (on) {
            // Seeding from resolvedHebrew keeps the same date on the switch: a Gregorian entry
            // shows its Hebrew equivalent. The old Hebrew value is used only when no Gregorian
            // date resolves.
            copy(useHebrew = true, hebrew = resolvedHebrew() ?: hebrew ?: fallback)
        } else {
            // The Hebrew field is left as is, so switching back can fall back on it.
            copy(useHebrew = false)
        }
    }

    /** Null whenever there's nothing meaningful to save yet (blank name,
     *  unresolvable date). */
    fun toEntry(id: String): PersonalDate? {
        val cleanName = name.trim()
        if (cleanName.isEmpty()) return null
        val resolved = resolvedHebrew() ?: return null
        // In Hebrew mode a Gregorian date left over from before the switch is not saved.
        val greg = if (useHebrew) null else gregorian
        // Sex is kept only for birthdays, and afterSunset only alongside a saved Gregorian date.
        return PersonalDate(
            id = id,
            name = cleanName,
            occasion = occasion,
            sex = if (occasion == Occasion.BIRTHDAY) sex else null,
            hebrew = resolved,
            gregorian = greg?.toString(),
            afterSunset = if (greg != null) afterSunset else false,
            leadDays = leadDays,
            note = note.trim()
        )
    }
}
