package com.cyvilin.data

/**
 * A group of siddur entries, with its English and Hebrew labels.
 */
enum class SiddurGroup(val labelEn: String, val labelHe: String) {
    /**
     * Each constant takes its English label first, then its Hebrew label.
     */
    DAILY("Daily prayers", "תפילות היום"),
    SPECIAL("Special occasions", "אירועים מיוחדים");
}
