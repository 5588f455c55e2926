/*
 * Passes a reading to the view model's openHaftarah along with the hebrewUi flag fixed at
 * construction.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.Reading

internal class OpenHaftarahAction(
    private val activity: TextReaderActivity,
    private val hebrewUi: Boolean
) : (Reading) -> Unit {
    override fun invoke(it: Reading) = activity.vm.openHaftarah(it, hebrewUi)
}
