/*
 * Formats chapter numbers through navDialOverlayNum with a shared HebrewDateFormatter.
 */
package com.cyvilin.ui.reader

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

internal class GematriaLabel(private val hebrew: Boolean, private val gematria: HebrewDateFormatter) : (Int) -> String {
    override fun invoke(chapter: Int): String = navDialOverlayNum(hebrew, gematria, chapter)
}
