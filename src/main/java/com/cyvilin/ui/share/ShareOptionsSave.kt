/*
 * Flattens ShareOptions into a list for saved state, which ShareOptionsRestore turns back into
 * options.
 */
package com.cyvilin.ui.share

import androidx.compose.runtime.saveable.SaverScope

internal class ShareOptionsSave : Function2<SaverScope, ShareOptions, List<Any>> {
    override fun invoke(scope: SaverScope, value: ShareOptions): List<Any> = value.toSaveList()
}
