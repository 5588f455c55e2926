/*
 * Lists the siddur sections with English and Hebrew labels, each with the key string that
 * SiddurPrayer.isOn looks for in the enabled-sections set.
 */
package com.cyvilin.data

enum class SiddurSection(val key: String, val labelEn: String, val labelHe: String) {
    KIDDUSH("siddur_kiddush", "Kiddush", "קידוש"),
    BIRKAT_HAMAZON("siddur_birkat_hamazon", "Birkat Hamazon", "ברכת המזון"),
    AFTER_BLESSINGS("siddur_after_blessings", "After-blessings", "ברכות אחרונות"),
    TEFILAT_HADERECH("siddur_tefilat_haderech", "Tefilat HaDerech", "תפילת הדרך"),
    SHEVA_BRACHOT("siddur_sheva_brachot", "Sheva Brachot", "שבע ברכות");

    companion object {
        /**
         * Holds all five keys, built once when the enum loads.
         */
        val ALL_KEYS = values().map { it.key }.toSet()
    }
}
