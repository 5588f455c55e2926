/*
 * The text reader's activity: reads what its sender asks for from the intent's extras (mode, ref,
 * title, lang, nikkud, teamim, diaspora, elul_ref, advanced_date, segment, aliyot, note), hands it
 * to the view model once, and shows ReaderScreen. Its composables live in ReaderScreen.kt, so that
 * this file makes no ComposableSingletons class of its own.
 */
package com.cyvilin.ui.reader

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.Nusach
import com.cyvilin.data.SiddurPrayer
import com.cyvilin.data.Tefillot

class TextReaderActivity : ComponentActivity() {
    val vm: ReaderViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hebrewUi = intent.getStringExtra("lang") == CalendarLanguage.HEBREW.name
        vm.start(
            mode = intent.getStringExtra("mode") ?: "learning",
            ref = intent.getStringExtra("ref").orEmpty(),
            title = intent.getStringExtra("title").orEmpty(),
            hebrew = hebrewUi,
            diaspora = intent.getBooleanExtra("diaspora", false),
            elulRef = intent.getStringExtra("elul_ref").orEmpty(),
            aliyot = intent.getStringArrayListExtra("aliyot").orEmpty(),
            segment = intent.getStringExtra("segment"),
            advancedDate = intent.getStringExtra("advanced_date"),
            note = intent.getStringExtra("note"),
        )
        // The widget's pills send no nikkud or teamim: vowels on and cantillation off, as the
        // other senders ask.
        val nikkud = intent.getBooleanExtra("nikkud", true)
        val teamim = intent.getBooleanExtra("teamim", false)
        setContent { ReaderScreen(this, hebrewUi, if (hebrewUi) "HE" else "EN", nikkud, teamim) }
    }

    companion object {
        /** The havdalah text in [nusach], titled in [language]. */
        fun havdalahIntent(context: Context, nusach: Nusach, language: CalendarLanguage): Intent =
            Intent(context, TextReaderActivity::class.java).apply {
                // Its own data, so that it doesn't stand in for another prayer's pending intent.
                data = Uri.parse("cyvilin://reader/prayer/havdalah")
                putExtra("mode", "tefillah")
                putExtra("ref", Tefillot.havdalahRefs(nusach).joinToString(Tefillot.REF_SEPARATOR))
                putExtra("title", SiddurPrayer.HAVDALAH.label(language == CalendarLanguage.HEBREW))
                putExtra("lang", language.name)
                putExtra("nikkud", true)
                putExtra("teamim", false)
            }
    }
}
