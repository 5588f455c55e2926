package com.cyvilin.data

/** One composed day from the [ChitasSchedule]. */
data class ChitasPortion(
    val chumashRef: String,
    val chumashParsha: String,
    val chumashParshaHe: String,
    val aliyahIndex: Int,        // 1..7, the leg of the parsha covered today
    val tehillimRef: String,
    val tehillimFirst: Int,
    val tehillimLast: Int,
    val tanyaRef: String,
    val tanyaLabel: String,
    val tanyaLabelHe: String
)
