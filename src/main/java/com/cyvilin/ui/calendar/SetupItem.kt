/*
 * Three states a setup step can take: still needed, denied, or done.
 */
package com.cyvilin.ui.calendar

enum class SetupItem { NEEDED, DENIED, DONE }
