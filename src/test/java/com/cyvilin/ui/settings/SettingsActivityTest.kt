/* The settings jobs as SettingsActivity joins them: options, zmanim, shul times, personal dates, backup. */
package com.cyvilin.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.cyvilin.click
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.Nusach
import com.cyvilin.data.UserPreferences
import com.cyvilin.nodes
import com.cyvilin.settle
import com.cyvilin.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var vm: SettingsViewModel

    // The store is read through the activity's own view model: the view model factory keeps the
    // first test's Application, so a repository made here could read another test's file.
    private fun start(intent: Intent = Intent(app, SettingsActivity::class.java)): Activity =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also {
            vm = ViewModelProvider(it)[SettingsViewModel::class.java]
            settle()
        }

    /** The store's writes run on DataStore's own threads: wait for them in real time. */
    private fun stored(check: (UserPreferences) -> Boolean): UserPreferences {
        repeat(100) {
            settle(30)
            if (check(vm.preferences.value)) return vm.preferences.value.also { settle() }
            Thread.sleep(20)
        }
        throw AssertionError("store never matched: " + vm.preferences.value)
    }

    @Test
    fun eachOptionWritesItsSettingAndTheScreenShowsIt() {
        val a = start()
        a.click("Chabad")
        stored { it.nusach == Nusach.CHABAD }
        a.click("Candle lighting before sunset +")
        stored { it.candleLightingOffsetMinutes == 19 }
        assertTrue("Candle lighting before sunset: 19 min" in a.texts())
        a.click("Omer count")
        stored { !it.showOmer }
        a.click("עברית")
        stored { it.language == CalendarLanguage.HEBREW }
        assertTrue("הגדרות" in a.texts())
    }

    @Test
    fun zmanimSelectionChoosesWhichShow() {
        val a = start()
        a.click("Choose zmanim")
        a.click("Plag HaMincha")
        val p = stored { "plag_hamincha" !in it.selectedZmanim }
        assertTrue("chatzot" in p.selectedZmanim)
    }
}
