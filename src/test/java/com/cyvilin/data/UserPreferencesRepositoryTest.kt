/* Settings written through the repository read back through its preferences flow. */
package com.cyvilin.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserPreferencesRepositoryTest {
    private val repo = UserPreferencesRepository(RuntimeEnvironment.getApplication())
    /**
     * read() blocks on the first value the preferences flow emits, so it sees every update that
     * was awaited before the call.
     */
    private fun read() = runBlocking { repo.preferences.first() }

    /**
     * A yahrzeit with id p1. The silence key p1@5787 used below pairs this id with a Hebrew year.
     */
    private val yahrzeit = PersonalDate(
        id = "p1", name = "Sarah", occasion = Occasion.YAHRZEIT, hebrew = HebrewDay(5780, 7, 10), leadDays = 2,
    )

    @Test
    fun anEmptyStoreReadsTheDefaults() {
        val prefs = read()
        assertEquals(CalendarLanguage.ENGLISH, prefs.language)
        // With nothing stored, reader opacity reads as 50 percent.
        assertEquals(50, prefs.readerOpacityPercent)
        // With no picks stored, the ordered picks are Tehillim followed by the weekly portion.
        assertEquals(listOf(LearningPick.TEHILIM, LearningPick.PORTION), prefs.orderedPicks())
    }

    @Test
    fun opacityIsClampedAndFollowsTheOtherWhileLinked() = runBlocking {
        // 150 is above the range, so it is stored as 100.
        repo.updateReaderOpacity(150)
        assertEquals(100, read().readerOpacityPercent)
        // Once the two opacities are linked, setting the widget's to 30 also sets the reader's to
        // 30.
        repo.updateOpacityLinked(true)
        repo.updateWidgetOpacity(30)
        assertEquals(30, read().readerOpacityPercent)
    }

    @Test
    fun aPersonalDateIsSavedSilencedAndDeletedWithItsKeys() = runBlocking {
        repo.savePersonalDate(yahrzeit)
        // Saving again under the same id replaces the first entry rather than adding a second, so
        // only the new name is left.
        repo.savePersonalDate(yahrzeit.copy(name = "Sarah Leah"))
        repo.silence("p1@5787")
        read().let {
            assertEquals(listOf("Sarah Leah"), it.personalDates.map { d -> d.name })
            assertEquals(setOf("p1@5787"), it.personalSilenced)
        }
        // Deleting by id removes the date and also its p1@ silence key.
        repo.deletePersonalDate("p1")
        assertTrue(read().personalDates.isEmpty())
        assertTrue(read().personalSilenced.isEmpty())
    }

    @Test
    fun anExportedFileRestoresTheSettings() = runBlocking {
        val shul = ShulLine(id = "s1", label = "Mincha", day = ShulDay.EVE, anchor = Anchor.CANDLE_LIGHTING, minutes = 10)
        repo.updateNusach(Nusach.CHABAD)
        repo.updateShulTimes(listOf(shul))
        repo.toggleLearningPick(LearningPick.DAF)
        // The export is taken after three changes, and then each change is undone. Only the import
        // can therefore bring back the Chabad nusach, the shul line and the DAF pick.
        val file = repo.exportSettingsJson()
        repo.updateNusach(Nusach.SEFARD)
        repo.updateShulTimes(emptyList())
        repo.updateLearningPicks(emptySet())
        repo.importSettingsJson(file)
        read().let {
            assertEquals(Nusach.CHABAD, it.nusach)
            assertEquals(listOf(shul), it.shulTimes)
            // The toggled DAF pick comes back after the two default picks, not in front of them.
            assertEquals(listOf(LearningPick.TEHILIM, LearningPick.PORTION, LearningPick.DAF), it.orderedPicks())
        }
    }
}
