/*
 * Switches for building a card; hebrew and print have no defaults and must be given.
 */
package com.cyvilin.data

data class CardOptions(
    val hebrew: Boolean,
    val print: Boolean,
    val morningZmanim: Boolean = false,
    val shulTimes: Boolean = true,
    val credit: Boolean = true,
    val roundShulToFive: Boolean = false,
)
