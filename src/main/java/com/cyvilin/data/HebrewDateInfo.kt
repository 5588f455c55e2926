package com.cyvilin.data

/**
 * Holiday and parsha are null when absent; omer fields default to 0 and null, and daysInMonth to
 * 30, unless given.
 */
data class HebrewDateInfo(
    val hebrewDateString: String,   // "כ״א בתמוז ה׳תשפ״ו"
    val gregorianDateString: String,
    val holidayName: String?,       // "פסח" או null
    val parshaName: String?,        // "בראשית" או null
    val isShabbat: Boolean,         // האם יום שבת קודש
    val hebrewDayNumber: Int,       // 21 (לוח עברי)
    val hebrewMonthName: String,    // "תמוז" (ללא שנה)
    val hebrewYear: Int,            // 5786
    val omerDay: Int = 0,           // יום בספירת העומר
    val omerText: String? = null,   // "כ״א בעומר"
    val daysInMonth: Int = 30,      // מספר הימים בחודש העברי
    val jewishMonth: Int = 0
)
