package com.cyvilin.data

import kotlinx.serialization.Serializable

/**
 * Kinds of personal-calendar commemorations.
 */
@Serializable
enum class Occasion { YAHRZEIT, BIRTHDAY, WEDDING }
