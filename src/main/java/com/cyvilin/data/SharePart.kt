package com.cyvilin.data

/**
 * Parts of the app state that can be shared.
 */
enum class SharePart(val code: Char, val fileName: String) {
    /**
     * Each part has a single-character code, and all four codes differ.
     */
    SETTINGS('s', "settings"),
    SHUL('h', "shul"),
    CITY('c', "city"),
    PERSONAL('p', "personal"),
}
