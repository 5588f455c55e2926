/*
 * Another no-argument callback; invoking it does nothing and returns at once.
 */
package com.cyvilin.ui.reader

class TikkunNoOpCallback3 : (() -> Unit) {
    override fun invoke() {
        return
    }
}
