package com.cyvilin.data

/** A section's heading in English and Hebrew. */
data class SectionTitle(val en: String, val he: String)
