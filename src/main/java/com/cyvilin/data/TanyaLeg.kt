/*
 * Holds a ref string and a trimLast flag as an immutable value.
 */
package com.cyvilin.data

data class TanyaLeg(val ref: String, val trimLast: Boolean)
