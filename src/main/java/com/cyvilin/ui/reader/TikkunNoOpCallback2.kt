/*
 * A parameterless callback that simply returns when invoked, with no effect.
 */
package com.cyvilin.ui.reader

class TikkunNoOpCallback2 : (() -> Unit) {
    override fun invoke() {
        return
    }
}
