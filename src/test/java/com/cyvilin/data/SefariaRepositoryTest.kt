/* Texts, siddur sections, the week's reading and the scroll layout, fetched from the stand-in and kept offline. */
package com.cyvilin.data

import com.cyvilin.startStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SefariaRepositoryTest {
    /**
     * Each test starts its own server before the repository is built, so every fetch in the test
     * can reach it until the test calls standIn.stop().
     */
    private val standIn = startStandIn()
    private val app = RuntimeEnvironment.getApplication()
    private val repo = SefariaRepository(app)

    @After
    fun stop() = standIn.stop()

    @Test
    fun aFetchedTextIsServedFromTheCacheOnceTheServerIsGone() = runBlocking {
        // The ref asks for 1:2 through 2:3, so the result spans chapters 1 and 2, and the first
        // verse of chapter 1 is numbered 2, not 1.
        val online = repo.fetchText("Genesis.1.2-2.3").getOrThrow()
        assertEquals(listOf(1, 2), online.chapters.map { it.number })
        assertEquals(2, online.chapters[0].verses.first().num)
        assertTrue(online.chapters[0].verses.first().he.isNotBlank())
        // Once the server is stopped, the two later fetches can succeed only from what the first
        // fetch stored. Their equality with online shows that the cache keeps the whole text.
        standIn.stop()
        assertEquals(online, repo.fetchText("Genesis.1.2-2.3").getOrThrow())
        // For a ref that is already cached, fetchTextCacheFirst returns the same value as
        // fetchText.
        assertEquals(online, repo.fetchTextCacheFirst("Genesis.1.2-2.3").getOrThrow())
    }

    @Test
    fun aFetchWithNothingCachedFails() = runBlocking {
        // While the server runs it answers Psalms.150 with a 404, and the failure's message
        // carries that status.
        assertTrue(repo.fetchText("Psalms.150").exceptionOrNull()!!.message!!.contains("404"))
        standIn.stop()
        // Psalms.5 was never fetched, so with no server and nothing cached the call returns a
        // failed Result instead of throwing.
        assertTrue(repo.fetchText("Psalms.5").isFailure)
        // prefetchText returns false when it cannot store the text.
        assertTrue(!repo.prefetchText("Psalms.6"))
    }

    @Test
    fun theWeeklyReadingOfAShabbatAndItsDay() = runBlocking {
        // Shabbat 26 October 2024 read Bereshit outside Israel.
        val week = repo.parshaFor(LocalDate.of(2024, 10, 26), diaspora = true).getOrThrow()
        // Genesis 1:1 to 6:8 is the whole of Bereshit, and it comes split into seven aliyot.
        assertEquals("Genesis.1.1-6.8", week.sefariaRef)
        assertEquals(7, week.aliyot.size)
        assertTrue(repo.dayFor(LocalDate.of(2024, 10, 24), diaspora = true).getOrThrow().dafItems.isNotEmpty())
    }

    @Test
    fun aSiddurSpecAndAWikiSectionExpandToTheirTexts() = runBlocking {
        // A ref that starts with @ names a siddur section, which expands into its leaf refs. A
        // plain ref comes back as a list holding only itself.
        val leaves = repo.expandRefs("@Siddur Ashkenaz, Weekday").getOrThrow()
        assertTrue("Siddur Ashkenaz, Weekday, Maariv, Alenu" in leaves)
        assertEquals(listOf("Genesis 1:1"), repo.expandRefs("Genesis 1:1").getOrThrow())
        // The ref built by WikisourceText.ref is fetched through the same fetchText and arrives as
        // a single chapter.
        val wiki = repo.fetchText(WikisourceText.ref(WikisourceText.TORAH_OR_SHABBAT_EVE, "סדר קבלת שבת")).getOrThrow()
        assertTrue(wiki.chapters.single().verses.isNotEmpty())
    }

    @Test
    fun theScrollLinesOfATorahRange() = runBlocking {
        // parseTorahRef returns null for a book outside the Torah, as the Psalms check below
        // shows.
        val range = TikkunLayout.parseTorahRef("Genesis 1:1-2:3")!!
        val lines = TikkunLayoutRepository(app).linesFor(range)!!
        assertTrue(lines.first().firstLineOfPage)
        assertTrue(lines.any { it.isPetucha })
        assertNull(TikkunLayout.parseTorahRef("Psalms 1:1-6"))
        // linesFor can also return null for a Torah range, as it does for Exodus 1:1-5.
        assertNull(TikkunLayoutRepository(app).linesFor(TikkunLayout.Range("Exodus", 1, 1, 1, 5)))
    }
}
