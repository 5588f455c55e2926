/*
 * Function object that formats a Date with the captured SimpleDateFormat, whose pattern decides
 * the output.
 */
package com.cyvilin.ui.calendar

import java.text.SimpleDateFormat
import java.util.Date

internal class TimeFormatter(private val timeFormat: SimpleDateFormat) : (Date) -> String {
    override fun invoke(d: Date): String = timeFormat.format(d)
}
