package com.cyvilin.data

/** Removes the vowel points (nikkud) and the cantillation marks (te'amim) from Hebrew text. */
object HebrewVocalization {
    private val NIKKUD = Regex("[\\u05B0-\\u05BD\\u05BF\\u05C1\\u05C2\\u05C4\\u05C5\\u05C7]")
    private val TEAMIM = Regex("[\\u0591-\\u05AF]")

    fun strip(text: String, keepNikkud: Boolean, keepTeamim: Boolean): String {
        var out = text
        if (!keepTeamim) out = TEAMIM.replace(out, "")
        if (!keepNikkud) out = NIKKUD.replace(out, "")
        return out
    }
}
