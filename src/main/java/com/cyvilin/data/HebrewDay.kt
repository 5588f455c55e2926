/*
 * Stores a Hebrew date as three integers that kotlinx.serialization can encode and decode.
 */
package com.cyvilin.data

import kotlinx.serialization.Serializable

@Serializable
data class HebrewDay(
    val year: Int, // 5786
    val month: Int,
    val day: Int
)
