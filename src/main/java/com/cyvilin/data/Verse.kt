/*
 * Holds one numbered verse with its Hebrew text and English translation.
 */
package com.cyvilin.data

data class Verse(val num: Int, val he: String, val en: String)
