package com.cyvilin.data

/** Resolved refs plus the nusach they were shown from, if any. */
data class TableRefs(val refs: List<String>, val shownFrom: Nusach?)
