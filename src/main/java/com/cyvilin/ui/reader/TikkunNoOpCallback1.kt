/*
 * A callback taking no arguments whose invocation returns immediately, doing nothing.
 */
package com.cyvilin.ui.reader

class TikkunNoOpCallback1 : (() -> Unit) {
    override fun invoke() {
        return
    }
}
