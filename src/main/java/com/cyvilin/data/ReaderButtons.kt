/*
 * Builds a Tehillim button label from a portion's chapter range, or from the verse span in its
 * ref, with Hebrew numerals when Hebrew is asked for.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/** Labels of the reader's learning buttons. */
object ReaderButtons {
    /** "Tehillim 1–9", "תהילים א–ט"; the halves of Psalm 119 name their verses. */
    fun tehillimLabel(p: TehillimPortion, hebrew: Boolean): String {
        val hdf = HebrewDateFormatter().apply { isUseGershGershayim = false }
        fun n(number: Int) = if (hebrew) hdf.formatHebrewNumber(number) else number.toString()
        // The third dot-separated part of the ref is a verse span. "Psalms.1-3" has none and gives
        // "1–3", while a ref ending ".119.1-20" gives "119:1–20".
        val verses = p.sefariaRef.split('.').getOrNull(2)
        val span = when {
            verses != null -> "${n(p.firstChapter)}:" + verses.split('-').joinToString("–") { n(it.toInt()) }
            p.firstChapter == p.lastChapter -> n(p.firstChapter)
            else -> "${n(p.firstChapter)}–${n(p.lastChapter)}"
        }
        return if (hebrew) "תהילים $span" else "Tehillim $span"
    }
}
