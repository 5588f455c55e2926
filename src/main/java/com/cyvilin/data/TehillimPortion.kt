/*
 * Holds a Sefaria reference string alongside its first and last chapter numbers.
 */
package com.cyvilin.data

data class TehillimPortion(
    val sefariaRef: String,
    val firstChapter: Int,
    val lastChapter: Int,
)
