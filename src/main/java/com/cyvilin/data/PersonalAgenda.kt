package com.cyvilin.data

import com.cyvilin.data.AgendaItem.Kind
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate

/**
 * Pure agenda logic for personal dates: which ones deserve attention, and the text that
 * describes them.
 */
object PersonalAgenda {

    /**
     * The occasions worth showing on [today]: each one that falls today, a yahrzeit that
     * begins at tonight's nightfall, or one within its own reminder window ([PersonalDate.leadDays];
     * none when that is null). Silenced upcoming occasions are left out.
     */
    fun items(
        entries: List<PersonalDate>,
        today: LocalDate,
        afterNightfall: Boolean,
        silenced: Set<String>,
    ): List<AgendaItem> {
        // After sundown we are already in the Jewish day tomorrow — every nightfall rule
        // below keys off that date rather than the Gregorian one.
        val evening = if (afterNightfall) today.plusDays(1) else today
        return entries.mapNotNull { date ->
            val (year, next) = PersonalCalendar.next(date, evening)
            // Counted from the Jewish day, so after nightfall an occasion on tomorrow's Gregorian
            // date is 0 days away.
            val daysAway = (next.toEpochDay() - evening.toEpochDay()).toInt()
            val leadDays = date.leadDays
            when {
                // Only a yahrzeit gets its own nightfall kind. Any other occasion on that date is
                // plain TODAY once night has fallen.
                daysAway == 0 && afterNightfall && date.occasion == Occasion.YAHRZEIT ->
                    item(date, year, next, daysAway, Kind.BEGINS_TONIGHT)
                // This is checked before the window and silencing, so an occasion on the day
                // itself is listed even with null leadDays or a silenced key.
                daysAway == 0 -> item(date, year, next, daysAway, Kind.TODAY)
                // The window is inclusive: with leadDays = 3, an occasion 3 days away shows and
                // one 4 days away does not.
                leadDays == null || daysAway > leadDays -> null
                AgendaItem.keyOf(date.id, year) in silenced -> null
                else -> item(date, year, next, daysAway, Kind.UPCOMING)
            }
        }.sortedWith(compareBy({ it.date }, { it.entry.name }))
    }

    /**
     * The items worth *notifying* about, as opposed to merely listing: a nightfall reminder
     * does not fire, and an occasion falling today only alerts when its reminder window is
     * zero days.
     */
    fun alertsDue(items: List<AgendaItem>, alerted: Set<String>): List<AgendaItem> =
        items.filter { item ->
            item.key !in alerted && when (item.kind) {
                Kind.UPCOMING -> true
                // With a window of one day or more, the occasion already appeared as UPCOMING on
                // earlier days. With null leadDays it never alerts on the day.
                Kind.TODAY -> item.entry.leadDays == 0
                Kind.BEGINS_TONIGHT -> false
            }
        }

    /**
     * Everything falling on [date] itself, ignoring reminder windows and silencing.
     */
    fun onDay(entries: List<PersonalDate>, date: LocalDate): List<AgendaItem> {
        val jewishYear = JewishDate(date).jewishYear
        // Only the first matching year of the three is kept, so an entry yields at most one item
        // per date. The firstYear check skips years before the first recurrence, such as a
        // yahrzeit in the year of death.
        return entries.mapNotNull { entry ->
            // Check the neighbouring Jewish years too, since the occurrence on this date
            // may belong to an adjacent one.
            val year = ((jewishYear - 1)..(jewishYear + 1)).firstOrNull { candidate ->
                candidate >= firstYear(entry) && PersonalCalendar.occurrence(entry, candidate) == date
            }
            // daysAway is 0 because the item is for [date] itself.
            year?.let { item(entry, it, date, 0, Kind.TODAY) }
        }.sortedBy { it.entry.name }
    }

    /** The set of dates between [from] and [to] carrying at least one occasion. */
    fun datesIn(entries: List<PersonalDate>, from: LocalDate, to: LocalDate): Set<LocalDate> {
        val startYear = JewishDate(from).jewishYear
        val endYear = JewishDate(to).jewishYear
        // Occurrences from every Jewish year touching the range are computed, then those outside
        // [from, to] are dropped. The set merges entries that share a date, and nothing passes
        // when from is after to.
        return entries.flatMap { entry ->
            (startYear..endYear)
                .filter { it >= firstYear(entry) }
                .map { PersonalCalendar.occurrence(entry, it) }
        }.filterTo(mutableSetOf()) { !it.isBefore(from) && !it.isAfter(to) }
    }

    /** One display line for an item, in Hebrew or English. */
    fun line(item: AgendaItem, hebrew: Boolean): String {
        val name = item.entry.name
        return when (item.kind) {
            Kind.BEGINS_TONIGHT ->
                if (hebrew) "יארצייט $name מתחיל הלילה — הדלקת נר"
                else "Yahrzeit of $name begins tonight — light a candle"
            Kind.TODAY -> todayLine(item, name, hebrew)
            Kind.UPCOMING -> {
                val what = occasionLabel(item, hebrew)
                val date = hebrewDate(item.date, hebrew)
                val daysAway = item.daysAway
                if (hebrew) {
                    // when_ carries an underscore because when is a Kotlin keyword. "Tomorrow"
                    // replaces "in 1 days".
                    val when_ = if (daysAway == 1) "מחר" else "בעוד $daysAway ימים"
                    "$what $name $when_ — $date"
                } else {
                    val when_ = if (daysAway == 1) "tomorrow" else "in $daysAway days"
                    "$what of $name $when_ — $date"
                }
            }
        }
    }

    /**
     * One line summarising several items: an item that isn't merely upcoming outranks the
     * rest, otherwise it's a count. Null when there are no items.
     */
    fun collapsedSummary(items: List<AgendaItem>, hebrew: Boolean): String? = when {
        // Several items take the first non-upcoming one in list order. With output from items,
        // that is the earliest such date, then by name.
        items.isEmpty() -> null
        items.size == 1 -> line(items[0], hebrew)
        else -> items.firstOrNull { it.kind != Kind.UPCOMING }?.let { line(it, hebrew) }
            ?: if (hebrew) "${items.size} תאריכים קרובים" else "${items.size} upcoming dates"
    }

    // A yahrzeit first recurs the year after the death; other occasions start at the
    // Hebrew year of the entry itself.
    private fun firstYear(entry: PersonalDate): Int =
        if (entry.occasion == Occasion.YAHRZEIT) entry.hebrew.year + 1 else entry.hebrew.year

    /**
     * milestone and count are taken for the occurrence [year], not the entry's own year.
     */
    private fun item(entry: PersonalDate, year: Int, date: LocalDate, daysAway: Int, kind: Kind) =
        AgendaItem(
            entry, year, date, daysAway, kind,
            PersonalCalendar.milestone(entry, year),
            PersonalCalendar.count(entry, year),
        )

    private fun todayLine(item: AgendaItem, name: String, hebrew: Boolean): String {
        val milestone = item.milestone
        // A milestone line replaces the count line entirely.
        if (milestone != null) {
            return when (milestone) {
                Milestone.BAT_MITZVAH ->
                    if (hebrew) "בת מצווה: $name" else "Bat mitzvah: $name"
                Milestone.BAR_MITZVAH ->
                    if (hebrew) "בר מצווה: $name" else "Bar mitzvah: $name"
            }
        }
        // Entry year 5770 shown in 5783 gives 13. A yahrzeit's first recurrence shows 1.
        val count = item.count
        return when (item.entry.occasion) {
            Occasion.YAHRZEIT ->
                if (hebrew) "יארצייט: $name · $count" else "Yahrzeit: $name · $count"
            Occasion.BIRTHDAY ->
                if (hebrew) "יום הולדת עברי: $name · $count"
                else "$name's Hebrew birthday · $count"
            Occasion.WEDDING ->
                if (hebrew) "יום נישואין: $name · $count" else "Wedding anniversary: $name · $count"
        }
    }

    private fun occasionLabel(item: AgendaItem, hebrew: Boolean): String {
        val milestone = item.milestone
        if (milestone != null) {
            return when (milestone) {
                Milestone.BAT_MITZVAH -> if (hebrew) "בת מצווה" else "Bat mitzvah"
                Milestone.BAR_MITZVAH -> if (hebrew) "בר מצווה" else "Bar mitzvah"
            }
        }
        return when (item.entry.occasion) {
            Occasion.YAHRZEIT -> if (hebrew) "יארצייט" else "Yahrzeit"
            Occasion.BIRTHDAY -> if (hebrew) "יום הולדת עברי" else "Hebrew birthday"
            Occasion.WEDDING -> if (hebrew) "יום נישואין" else "Wedding anniversary"
        }
    }

    private fun hebrewDate(date: LocalDate, hebrew: Boolean): String =
        HebrewDateFormatter().apply {
            isHebrewFormat = hebrew
            // Adds geresh and gershayim marks to Hebrew numerals.
            isUseGershGershayim = true
        }.format(JewishDate(date))
}
