/*
 * The Shabbat share card as the day sheet opens it for a Friday in New York: sharing sends the
 * rendered PNG through the FileProvider with the card's text, "Edit shul times" calls back, and
 * the print button's action reaches the print manager; then ShabbatCard's rules for Yom Tov
 * next to Shabbat and for a city without coordinates.
 */
package com.cyvilin.ui.share

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.print.IPrintManager
import android.print.PrintManager
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.cyvilin.data.CardOptions
import com.cyvilin.data.ShabbatCard
import com.cyvilin.data.UserPreferences
import com.cyvilin.settle
import java.io.File
import java.lang.reflect.Proxy
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/**
 * Stops infinite animations (the preview's spinner, the sheet's popup polling its position), as
 * Compose's own test rule does: under Robolectric's paused looper they keep the main thread busy.
 */
private object NoInfiniteAnimations : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = throw CancellationException()
}

@OptIn(InternalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class ShareCardSheetTest {
    private val saved = TimeZone.getDefault()
    private val newYork = UserPreferences(zmanimManualCity = "New York", zmanimManualLat = 40.7128, zmanimManualLng = -74.0060)
    private val friday = LocalDate.of(2024, 6, 14)
    private var managed = 0

    // ShabbatCard shows times in the device's zone, so the device is put in the city's.
    @Before fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations) }
    }

    @After fun restore() {
        TimeZone.setDefault(saved)
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
    }

    // The sheet is a ModalBottomSheet in a window of its own, so every window's Compose roots are read.
    private fun View.roots(): List<ViewRootForTest> = when (this) {
        is ViewRootForTest -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).roots() }
        else -> emptyList()
    }

    private fun nodes(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews
        .flatMap { it.roots() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun SemanticsNode.labels() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts() = nodes().flatMap { it.labels() }

    /** The clickable nodes labelled exactly [label], by their own text or a child's. */
    private fun buttons(label: String) = nodes().filter { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null && label in n.labels() + n.children.flatMap { it.labels() }
    }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Renders run on a background thread: lets the main thread run until [probe] gives a value. */
    private fun <T : Any> await(probe: () -> T?): T {
        // A minute of wall time: a loaded machine renders slowly.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) { settle(50); probe()?.let { return it }; Thread.sleep(25) }
        throw AssertionError("timed out on ${texts()}")
    }

    private fun awaitEnabled(label: String) =
        await { buttons(label).lastOrNull()?.takeIf { SemanticsProperties.Disabled !in it.config } }

    private fun open(prefs: UserPreferences): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ShareCardSheet(friday, prefs, { managed++ }, {}) }
        settle()
        // With a city, the first render is let finish: a render left running into the next test
        // can stall Robolectric's graphics there.
        if (prefs.zmanimManualLat != 0.0) awaitEnabled("Share")
        return activity
    }

    @Test
    fun sharesTheCardImageAndTextInTheChosenLanguage() {
        val activity = open(newYork)
        click(buttons("עברית").single())
        click(awaitEnabled("Share"))
        val chooser = await { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.cyvilin.share", "${uri.scheme}://${uri.authority}")
        // The provider names the file it serves; it is read from the cache directly, since opening
        // a descriptor through the provider needs java.io opened to reflection on this JVM.
        val name = activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        val png = BitmapFactory.decodeFile(File(activity.cacheDir, "shared/$name").path)
        assertEquals(1080 to 1350, png.width to png.height)
        // Published sunset in New York on Friday 14 June 2024: 20:29 EDT; candles 18 minutes before.
        val line = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines().single { "הדלקת נרות" in it }
        val time = Regex("""(\d{1,2}):(\d{2})""").find(line)!!.destructured.let { (h, m) -> h.toInt() % 12 * 60 + m.toInt() }
        assertEquals((8 * 60 + 11).toDouble(), time.toDouble(), 2.0)
    }

    @Test
    fun printsThroughThePrintManager() {
        val jobs = mutableListOf<String>()
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPrintManager::class.java)) { _, m, args ->
            if (m.name == "print") jobs += args[0] as String
            null
        } as IPrintManager
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The print manager of a device with the printing feature, its service recording the jobs.
        Shadow.extract<ShadowContextImpl>(activity.baseContext)
            .setSystemService(Context.PRINT_SERVICE, PrintManager(activity, service, 0, 0))
        // The sheet's print button with a night card in its preview: printing re-renders it in print colours.
        val rendered = runBlocking { loadRendered(friday, newYork, ShareOptions(hebrew = false)) }
        val printing = mutableStateOf(false)
        PrintAction(rendered, activity, CoroutineScope(Dispatchers.Main), printing, LocalDate.of(2024, 6, 15))()
        // The job is named after the run's first holy day, Shabbat 15 June.
        assertTrue(await { jobs.firstOrNull() }.contains("2024-06-15"))
        assertEquals(false, printing.value)
    }

    @Test
    fun editShulTimesCallsBack() {
        open(newYork)
        click(buttons("Edit shul times  ›").single())
        assertEquals(1, managed)
    }

    @Test
    fun withoutCoordinatesTheSheetAsksForACityAndNoCardIsBuilt() {
        open(UserPreferences(zmanimManualCity = "New York"))
        assertTrue("Set a city in Settings" in texts())
        assertTrue(buttons("Share").isEmpty())
        assertNull(ShabbatCard.build(friday, UserPreferences(), CardOptions(hebrew = false, print = false)))
    }

    @Test
    fun yomTovRunningIntoShabbatGetsOneRowPerHolyDay() {
        // Sukkot 2024 began on Thursday 17 October; outside Israel its second day, Friday, runs into
        // Shabbat. In Israel Friday is a weekday, so the run is the one day.
        val wednesday = LocalDate.of(2024, 10, 16)
        assertEquals(listOf(LocalDate.of(2024, 10, 17)), ShabbatCard.run(wednesday, israel = true))
        val card = ShabbatCard.build(wednesday, newYork, CardOptions(hebrew = false, print = false))!!
        val clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
        fun minutes(t: String) = LocalTime.parse(t, clock).toSecondOfDay() / 60
        // Candles for the first day (lit Wednesday) and for Shabbat (lit on the Friday of Yom Tov)
        // come 18 minutes before sunset; for the second day, from a flame after Thursday's sunset.
        assertEquals(listOf(false, true, false), card.eves.map { it.notBefore })
        card.eves.forEachIndexed { i, eve ->
            val lead = minutes(eve.sunset) - minutes(eve.candleLighting)
            if (i == 1) assertTrue(lead < 0) else assertEquals(18, lead)
        }
        assertEquals("Shabbat Shalom and Chag Sameach!", card.closing)
    }
}
