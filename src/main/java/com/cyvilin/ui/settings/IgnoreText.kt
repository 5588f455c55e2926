/*
 * A text-change callback that ignores every string it is given.
 */
package com.cyvilin.ui.settings

private object IgnoreText : (String) -> Unit {
    override fun invoke(it: String) {}
}
