package com.cyvilin.ui.reader

/**
 * Resolved layout metrics for the books list.
 */
internal class BooksLayout(val sp: Float, val twoRows: Boolean, val weights: List<Float>,
                           val split: Int = 0)
