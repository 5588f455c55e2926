package com.cyvilin.data

/** The Siddur section a table text stands in. Every Kiddush variant opens the Kiddush section. */
fun TableText.section(): SiddurSection = when (this) {
    // No else branch, so any new TableText value fails to compile until it is mapped to a section
    // here.
    TableText.BIRKAT_HAMAZON -> SiddurSection.BIRKAT_HAMAZON
    TableText.AFTER_BLESSINGS -> SiddurSection.AFTER_BLESSINGS
    TableText.TEFILAT_HADERECH -> SiddurSection.TEFILAT_HADERECH
    TableText.SHEVA_BRACHOT -> SiddurSection.SHEVA_BRACHOT
    TableText.KIDDUSH_EVENING, TableText.KIDDUSH_DAY, TableText.KIDDUSH_YOM_TOV_EVENING, TableText.KIDDUSH_YOM_TOV_DAY, TableText.KIDDUSH_ROSH_HASHANAH_EVENING -> SiddurSection.KIDDUSH
}
