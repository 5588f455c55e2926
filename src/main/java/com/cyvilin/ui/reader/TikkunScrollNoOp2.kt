/*
 * Does nothing when invoked; a stateless singleton usable as an empty callback.
 */
package com.cyvilin.ui.reader

internal object TikkunScrollNoOp2 : Function0<Unit> {
    override fun invoke() {
    }
}
