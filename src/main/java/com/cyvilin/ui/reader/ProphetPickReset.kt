/*
 * Sets the prophet index to the index this instance holds.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class ProphetPickReset(private val i: Int, private val prophetIdx: MutableState<Int>) : () -> Unit {
    override fun invoke(): Unit = setProphetIdx(prophetIdx, i)
}
