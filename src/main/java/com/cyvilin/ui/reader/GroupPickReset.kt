/*
 * Picking a group also sets the prophet index to zero.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class GroupPickReset(private val groupIdx: MutableState<Int>, private val prophetIdx: MutableState<Int>) : (Int) -> Unit {
    /**
     * The reset keeps an earlier group's prophet position from carrying over.
     */
    override fun invoke(g: Int): Unit { setGroupIdx(groupIdx, g); setProphetIdx(prophetIdx, 0) }
}
