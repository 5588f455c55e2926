/*
 * Immutable text content of one card: strings throughout, rows held as ordered string pairs, and
 * credit alone nullable.
 */
package com.cyvilin.data

data class Card(
    val title: String,
    val city: String,
    val eves: List<Eve>,
    val dayName: String,
    val dayDates: String,
    val morning: List<Pair<String, String>>,
    val havdalah: String,
    val shul: List<Pair<String, String>>,
    val lessons: List<Pair<String, String>>,
    val notes: List<String>,
    val footer: String,
    val credit: String?,
    val closing: String,
)
