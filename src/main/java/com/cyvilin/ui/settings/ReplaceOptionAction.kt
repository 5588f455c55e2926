package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

/**
 * The "add to yours / make it this" choice that governs only the personal-dates area.
 */
internal class ReplaceOptionAction(
    private val replace: Boolean,
    private val replaceState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each option holds its own fixed value, so pressing sets it rather than flipping it.
     */
    override fun invoke() {
        replaceState.value = replace
    }
}
