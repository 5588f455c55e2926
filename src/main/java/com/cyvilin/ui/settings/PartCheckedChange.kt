/*
 * Checkbox callback that adds or removes the part's name in a shared set and assigns a new set, so
 * the state change is observed.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import com.cyvilin.data.SharePart

class PartCheckedChange(private val part: SharePart, private val chosenState: MutableState<Set<String>>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        chosenState.value =
            if (checked) chosenState.value + part.name
            else chosenState.value - part.name
    }
}
