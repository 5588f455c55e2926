/*
 * Defines four serializable day-event reference points, from sunset to sunrise.
 */
package com.cyvilin.data

import kotlinx.serialization.Serializable

/**
 * Kotlinx serializes constants by name, so renaming one changes encoded data.
 */
@Serializable
enum class Anchor { SUNSET, CANDLE_LIGHTING, HAVDALAH, SUNRISE }
