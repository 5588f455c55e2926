package com.cyvilin.data

import kotlinx.serialization.Serializable

/**
 * One line of a shul schedule: a [label] for a service [day], an
 * optional clock [time] and an optional [anchor].
 *
 * [lesson] marks the line as a lesson and [minutes] carries its length.
 *
 * [id], [label] and [day] are required on the wire; the other fields
 * default to null, 0 and false when absent.
 */
@Serializable
data class ShulLine(
    val id: String,
    val label: String,
    val day: ShulDay,
    val time: String? = null,
    val anchor: Anchor? = null,
    val minutes: Int = 0,
    val lesson: Boolean = false,
)
