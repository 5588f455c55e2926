package com.cyvilin.data

/**
 * When parseDay finds no Parashat Hashavua item, the parsha fields are empty strings and aliyot is
 * empty. The reading lists keep response order.
 */
data class ParshaRef(
    val sefariaRef: String,   // slug form of the ref, e.g. "Tazria.1-Metzora.58"
    val heRef: String,        // Hebrew ref, e.g. "ויקרא תזריע א-מצורע נח"
    val nameEn: String,       // e.g. "Tazria -  Metzora"
    val nameHe: String,       // e.g. "תזריע - מצורע"
    val aliyot: List<String> = emptyList(),
    val haftarot: List<Reading> = emptyList(),
    // Tanya Yomi comes from the same calendar response; empty when absent.
    val tanyaRef: String = "",     // Sefaria ref
    val tanyaLabel: String = "",   // English section label
    val tanyaLabelHe: String = "", // Hebrew display value
    // Daf Yomi comes from the same calendar response too.
    val dafItems: List<Reading> = emptyList(),
)
