/*
 * Empties the haftarah choices in the activity's view model by assigning an empty list.
 */
package com.cyvilin.ui.reader

internal class ClearHaftarahChoicesAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() { activity.vm.haftarahChoices.value = emptyList() }
}
