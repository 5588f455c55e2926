package com.cyvilin.ui.reader

/** Default no-op callback. */
private object ReaderBarAction1 : () -> Unit {
    /**
     * Does nothing; as an object, every use shares one instance.
     */
    override fun invoke() {}
}
