package com.cyvilin.data

import kotlinx.serialization.Serializable

/**
 * Has two values, EVE and DAY, which kotlinx.serialization encodes by their constant names.
 */
@Serializable
enum class ShulDay { EVE, DAY }
