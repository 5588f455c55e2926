/*
 * Rebuilds ShareOptions from a saved list through fromSaveList, reversing ShareOptionsSave.
 */
package com.cyvilin.ui.share

internal class ShareOptionsRestore : Function1<List<Any>, ShareOptions> {
    override fun invoke(value: List<Any>): ShareOptions = ShareOptions.fromSaveList(value)
}
