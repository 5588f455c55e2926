package com.cyvilin.data

/**
 * Operates on a fetched section, optionally trimming its last verse.
 */
object ChitasSections {

    fun dropLastVerse(text: SefariaText): SefariaText {
        // A section with no chapters comes back unchanged.
        val last = text.chapters.lastOrNull() ?: return text
        val trimmed = last.copy(verses = last.verses.dropLast(1))
        // A chapter left with no verses is removed instead of kept empty.
        return text.copy(
            chapters = text.chapters.dropLast(1) + if (trimmed.verses.isEmpty()) emptyList() else listOf(trimmed)
        )
    }

    /** Drop the last verse when [trim] is on and the section has more
     *  than one verse; otherwise return [text] unchanged. */
    fun lessonAfterTrim(text: SefariaText, trim: Boolean): SefariaText {
        if (!trim) return text
        // Verses are counted across all chapters, so a one-verse section is never emptied.
        val totalVerses = text.chapters.sumOf { it.verses.size }
        return if (totalVerses > 1) dropLastVerse(text) else text
    }
}
