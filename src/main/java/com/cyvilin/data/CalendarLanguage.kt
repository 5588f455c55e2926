package com.cyvilin.data

/** The language of the app's texts and date formats; stored by constant name. */
enum class CalendarLanguage { HEBREW, ENGLISH }
