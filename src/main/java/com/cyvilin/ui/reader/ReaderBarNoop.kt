package com.cyvilin.ui.reader

// Default no-op callback for ReaderBar.
internal object ReaderBarNoop : () -> Unit {
    /**
     * Does nothing. It is the default when ReaderBar has no action to run.
     */
    override fun invoke() {}
}
