/*
 * Chooses which text layers the reader shows for a given mode string. DisplayOptions holds the
 * five flags, and forMode builds them from the mode.
 */
package com.cyvilin.ui.reader

data class DisplayOptions(
    val language: Boolean, val nikkud: Boolean, val teamim: Boolean,
    val tikkun: Boolean, val aliyot: Boolean,
) {
    /**
     * This empty companion lets forMode be called as DisplayOptions.forMode.
     */
    companion object
}

/**
 * Every branch turns language on. Any unknown mode falls back to all flags on except aliyot.
 */
fun DisplayOptions.Companion.forMode(mode: String): DisplayOptions = when (mode) {
    "daf" -> DisplayOptions(language = true, nikkud = true, teamim = false, tikkun = false, aliyot = false)
    "tanya" -> DisplayOptions(language = true, nikkud = false, teamim = false, tikkun = false, aliyot = false)
    "tehillim" -> DisplayOptions(language = true, nikkud = true, teamim = true, tikkun = false, aliyot = false)
    "parsha" -> DisplayOptions(language = true, nikkud = true, teamim = true, tikkun = true, aliyot = true)
    "haftarah" -> DisplayOptions(language = true, nikkud = true, teamim = true, tikkun = false, aliyot = false)
    else -> DisplayOptions(language = true, nikkud = true, teamim = true, tikkun = true, aliyot = false)
}
