/*
 * A two-value enum that kotlinx.serialization can encode and decode.
 */
package com.cyvilin.data

import kotlinx.serialization.Serializable

/**
 * Encoded by constant name, so renaming FEMALE or MALE stops older encoded values from decoding.
 */
@Serializable
enum class Sex { FEMALE, MALE }
