/*
 * Names the texts that may go on the table, with English and Hebrew labels. The five Kiddush
 * variants all open the Kiddush siddur section, and every other text opens its own.
 */
package com.cyvilin.data

enum class TableText(val labelEn: String, val labelHe: String) {
    KIDDUSH_EVENING("Kiddush (evening)", "קידוש לליל שבת"),
    KIDDUSH_DAY("Kiddush (day)", "קידושא רבה"),
    KIDDUSH_YOM_TOV_EVENING("Yom Tov Kiddush (evening)", "קידוש לליל יום טוב"),
    KIDDUSH_YOM_TOV_DAY("Yom Tov Kiddush (day)", "קידוש ליום טוב"),
    KIDDUSH_ROSH_HASHANAH_EVENING("Rosh Hashanah Kiddush (evening)", "קידוש לליל ראש השנה"),
    BIRKAT_HAMAZON("Birkat Hamazon", "ברכת המזון"),
    AFTER_BLESSINGS("After-blessings", "ברכות אחרונות"),
    TEFILAT_HADERECH("Tefilat HaDerech", "תפילת הדרך"),
    SHEVA_BRACHOT("Sheva Brachot", "שבע ברכות"),
}
