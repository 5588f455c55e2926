/*
 * Callback that first sets the shared showNav state to false, then passes its four arguments
 * unchanged to the view model's navigateTo.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class NavigateToAction(
    private val activity: TextReaderActivity,
    private val showNav: MutableState<Boolean>
) : (String, String, String, List<String>) -> Unit {
    override fun invoke(m: String, ref: String, title: String, aliyot: List<String>) {
        showNav.value = false; activity.vm.navigateTo(m, ref, title, aliyot)
    }
}
