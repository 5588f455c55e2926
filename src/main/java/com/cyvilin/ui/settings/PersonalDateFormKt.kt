@file:JvmName("PersonalDateFormKt")

package com.cyvilin.ui.settings

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

import com.cyvilin.data.HebrewDay
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalDate
import com.cyvilin.data.Sex

import java.time.LocalDate

/** Saves the in-progress form as a flat list; missing values are stored as
 *  -1 (or Long.MIN_VALUE for the Gregorian date). */
val PersonalDateFormSaver: Saver<PersonalDateForm, Any> = listSaver(
    save = { f ->
        listOf(
            f.name, f.occasion.ordinal, f.sex?.ordinal ?: -1, f.useHebrew,
            f.gregorian?.toEpochDay() ?: Long.MIN_VALUE, f.afterSunset,
            f.hebrew?.year ?: -1, f.hebrew?.month ?: -1, f.hebrew?.day ?: -1,
            f.leadDays ?: -1, f.note
        )
    },
    restore = { l ->
        PersonalDateForm(
            name = l[0] as String,
            occasion = Occasion.values()[l[1] as Int],
            sex = if ((l[2] as Int) < 0) null else Sex.values()[l[2] as Int],
            useHebrew = l[3] as Boolean,
            gregorian = (l[4] as Long).takeIf { it != Long.MIN_VALUE }?.let { LocalDate.ofEpochDay(it) },
            afterSunset = l[5] as Boolean,
            hebrew = (l[6] as Int).takeIf { it >= 0 }?.let { HebrewDay(it, l[7] as Int, l[8] as Int) },
            leadDays = (l[9] as Int).takeIf { it >= 0 },
            note = l[10] as String
        )
    }
)

/** Opens the form pre-filled from an existing entry; Hebrew mode is used
 *  when no valid Gregorian date is stored. */
fun PersonalDate.toForm(): PersonalDateForm {
    // A malformed Gregorian string becomes null instead of throwing, so the entry opens in Hebrew
    // mode on its stored Hebrew date.
    val date = gregorian?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    // afterSunset is copied even in Hebrew mode; toEntry saves false for it whenever no Gregorian
    // date is kept.
    return PersonalDateForm(
        name = name,
        occasion = occasion,
        sex = sex,
        useHebrew = date == null,
        gregorian = date,
        afterSunset = afterSunset,
        hebrew = hebrew,
        leadDays = leadDays,
        note = note
    )
}
