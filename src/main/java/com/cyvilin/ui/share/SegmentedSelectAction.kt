/*
 * Click handler bound to one value, which it passes to onSelect when invoked.
 */
package com.cyvilin.ui.share

internal class SegmentedSelectAction<T>(val onSelect: (T) -> Unit, val value: T) : Function0<Unit> {
    override fun invoke() { onSelect(value) }
}
