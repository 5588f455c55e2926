package com.cyvilin.ui.reader

// `(String) -> Unit` SAM adapters bound at construction.
internal class EnsureParshiyotAction(private val activity: TextReaderActivity) : (String) -> Unit {
    /**
     * The string goes through unchanged; activity.vm is looked up per call.
     */
    override fun invoke(it: String) = activity.vm.ensureParshiyot(it)
}
