package com.cyvilin.data

/** One chapter of a book: its number and its verses. */
data class Chapter(val number: Int, val verses: List<Verse>)
