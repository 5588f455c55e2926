/*
 * Enumerates the prayer and blessing rows, each with an emoji, Hebrew and English labels, a
 * time-window hint and a group. Each row is tied to a PrayerButton, a SiddurSection, or, for
 * Kiddush alone, both. isOn decides whether a row is enabled from two key sets. label picks the
 * language, and of maps a button or section back to its row.
 */
package com.cyvilin.data

/**
 * Both links default to null, and a row with neither would never be on.
 */
enum class SiddurPrayer(
    val emoji: String,
    val labelHe: String,
    val labelEn: String,
    val hint: String,
    val group: SiddurGroup,
    val button: PrayerButton? = null,
    val section: SiddurSection? = null,
) {
    // ── Daily prayers ──
    BIRCHOT_HASHACHAR("🌅", "ברכות השחר", "Morning Blessings", "dawn – sof zman Shema", SiddurGroup.DAILY, button = PrayerButton.BIRCHOT_HASHACHAR),
    SHACHARIT("☀️", "שחרית", "Shacharit", "dawn – midday", SiddurGroup.DAILY, button = PrayerButton.SHACHARIT),
    MINCHA("🌇", "מנחה", "Mincha", "mincha gedola – nightfall", SiddurGroup.DAILY, button = PrayerButton.MINCHA),
    ARVIT("🌃", "ערבית", "Arvit", "plag – dawn", SiddurGroup.DAILY, button = PrayerButton.ARVIT),
    SHEMA_AL_HAMITA("🌙", "קריאת שמע על המיטה", "Bedtime Shema", "nightfall – dawn", SiddurGroup.DAILY, button = PrayerButton.SHEMA_AL_HAMITA),
    /**
     * Rows linked only to a section are switched on solely through the sections set in isOn.
     */
    BIRKAT_HAMAZON("🍞", "ברכת המזון", "Birkat Hamazon", "day sheet only", SiddurGroup.DAILY, section = SiddurSection.BIRKAT_HAMAZON),
    AFTER_BLESSINGS("🍇", "ברכות אחרונות", "After-blessings", "day sheet only", SiddurGroup.DAILY, section = SiddurSection.AFTER_BLESSINGS),
    TEFILAT_HADERECH("🧳", "תפילת הדרך", "Tefilat HaDerech", "day sheet only", SiddurGroup.DAILY, section = SiddurSection.TEFILAT_HADERECH),

    // ── Shabbat & Yom Tov ──
    CANDLE_LIGHTING("🕯️", "הדלקת נרות", "Candle Lighting", "1 h before – 1 h after", SiddurGroup.SPECIAL, button = PrayerButton.CANDLE_LIGHTING),
    /**
     * Kiddush carries both keys, so either its button key or its section key turns it on, and both
     * of() lookups return it.
     */
    KIDDUSH("🍷", "קידוש", "Kiddush", "Shabbat and Yom Tov, evening and day", SiddurGroup.SPECIAL, button = PrayerButton.KIDDUSH, section = SiddurSection.KIDDUSH),
    HAVDALAH("🔥", "הבדלה", "Havdalah", "3 h from Havdalah", SiddurGroup.SPECIAL, button = PrayerButton.HAVDALAH),
    SHEVA_BRACHOT("💍", "שבע ברכות", "Sheva Brachot", "day sheet only", SiddurGroup.SPECIAL, section = SiddurSection.SHEVA_BRACHOT);

    /** Whether this row is enabled by either its button key or its section key. */
    fun isOn(buttons: Set<String>, sections: Set<String>): Boolean =
        button?.let { it.key in buttons } == true || section?.let { it.key in sections } == true

    fun label(hebrew: Boolean): String = if (hebrew) labelHe else labelEn

    companion object {
        /**
         * first throws NoSuchElementException when no row carries the given button.
         */
        fun of(button: PrayerButton) = values().first { it.button == button }
        /**
         * Each of the five SiddurSection values is set on exactly one row above, so this lookup
         * always finds a match.
         */
        fun of(section: SiddurSection) = values().first { it.section == section }
    }
}
