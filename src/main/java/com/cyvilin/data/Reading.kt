package com.cyvilin.data

/**
 * A reading: its [ref], the dotted form of the ref, and display names in
 * English and Hebrew.
 */
data class Reading(
    val ref: String,
    val dottedRef: String,
    val nameEn: String,
    val nameHe: String,
)
