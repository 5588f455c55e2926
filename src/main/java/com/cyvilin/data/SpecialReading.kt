/*
 * A reading reference with optional aliyot and English and Hebrew labels.
 */
package com.cyvilin.data

data class SpecialReading(
    val ref: String,
    val aliyot: List<String> = emptyList(),
    val labelEn: String,
    val labelHe: String,
)
