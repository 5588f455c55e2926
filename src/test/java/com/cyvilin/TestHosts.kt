/* Starts the local stand-in for the text hosts (stubs/) and points the app's host settings at it. */
package com.cyvilin

import com.cyvilin.stubs.TextStandIn

fun startStandIn(): TextStandIn = TextStandIn.start().also { standIn ->
    listOf("text", "wiki", "layout").forEach { System.setProperty("cyvilin.host.$it", standIn.baseUrl) }
}
