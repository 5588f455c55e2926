/*
 * A callback that does nothing, usable wherever a () -> Unit is required but no effect is wanted.
 */
package com.cyvilin.ui.reader

private object NavDialNoOpAction : () -> Unit {
    override operator fun invoke() {}
}
