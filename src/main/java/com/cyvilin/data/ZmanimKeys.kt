/*
 * Maps each zman key to four labels by their position in a list: full English, Hebrew, short
 * English and short Hebrew. Each lookup picks an index and falls back to the key itself when the
 * key isn't in the table. Adding a key therefore needs all four entries in that order.
 */
package com.cyvilin.data

/** Names of the zman keys that [ZmanimRepository] computes; an unknown key names itself. */
object ZmanimKeys {
    // key to English name, Hebrew name, short English, short Hebrew
    private val NAMES = mapOf(
        "alot_hashachar" to listOf("Dawn (Alot HaShachar)", "עלות השחר", "Dawn", "עלות"),
        "misheyakir" to listOf("Misheyakir", "משיכיר", "Misheyakir", "משיכיר"),
        "hanetz" to listOf("Sunrise", "הנץ החמה", "Sunrise", "הנץ"),
        "sof_zman_shema_gra" to listOf("Latest Shema (GRA)", "סוף זמן ק״ש (גר״א)", "Shema GRA", "ק״ש גר״א"),
        "sof_zman_shema_mga" to listOf("Latest Shema (MGA)", "סוף זמן ק״ש (מג״א)", "Shema MGA", "ק״ש מג״א"),
        "sof_zman_tefilla_gra" to listOf("Latest Tefilla (GRA)", "סוף זמן תפילה (גר״א)", "Tefilla GRA", "תפילה גר״א"),
        "sof_zman_tefilla_mga" to listOf("Latest Tefilla (MGA)", "סוף זמן תפילה (מג״א)", "Tefilla MGA", "תפילה מג״א"),
        "chatzot" to listOf("Midday (Chatzot)", "חצות היום", "Chatzot", "חצות"),
        "mincha_gedola" to listOf("Mincha Gedola", "מנחה גדולה", "Mincha G.", "מנחה גד׳"),
        "mincha_ketana" to listOf("Mincha Ketana", "מנחה קטנה", "Mincha K.", "מנחה קט׳"),
        "plag_hamincha" to listOf("Plag HaMincha", "פלג המנחה", "Plag", "פלג"),
        "candle_lighting" to listOf("Candle Lighting", "הדלקת נרות", "Candles", "נרות"),
        "shkiah" to listOf("Sunset (Shkiah)", "שקיעה", "Sunset", "שקיעה"),
        "tzet_hakochavim" to listOf("Nightfall (Tzet HaKochavim)", "צאת הכוכבים", "Nightfall", "צאה״כ"),
        "havdalah" to listOf("Havdalah", "הבדלה", "Havdalah", "הבדלה"),
        "tzet_rabbeinu_tam" to listOf("Nightfall (Rabbeinu Tam)", "צאת הכוכבים ר״ת", "Rabbeinu Tam", "ר״ת"),
        "havdalah_rt" to listOf("Havdalah (Rabbeinu Tam)", "הבדלה ר״ת", "Havdalah RT", "הבדלה ר״ת"),
    )

    /**
     * Takes index 0, so "hanetz" gives "Sunrise", while an unknown key such as "foo" comes back as
     * "foo".
     */
    fun displayName(key: String): String = NAMES[key]?.get(0) ?: key

    /**
     * Takes index 1, with the same fallback, so a key missing from the table shows as its raw key
     * even in a Hebrew UI.
     */
    fun hebrewName(key: String): String = NAMES[key]?.get(1) ?: key

    /** The compact label of the notification's two-column zmanim grid. */
    fun shortName(key: String, hebrew: Boolean): String = NAMES[key]?.get(if (hebrew) 3 else 2) ?: key
}
