/* Sharing settings as SettingsActivity joins it: code out and in (copy, paste, scan), file out and in through ImportShareActivity. */
package com.cyvilin.ui.settings

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.cyvilin.click
import com.cyvilin.data.Nusach
import com.cyvilin.data.PersonalMode
import com.cyvilin.data.SettingsShare
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.nodes
import com.cyvilin.settle
import com.cyvilin.texts
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * These tests drive the share and import flows of the settings screen. Codes leave through the
 * clipboard or a QR screen, and files leave through a share chooser. Codes come back through paste
 * or a scan result, and files come back through ImportShareActivity.
 */
@RunWith(RobolectricTestRunner::class)
class SharingTest : SettingsTesting() {
    /**
     * The application's clipboard, which the screen's copy and paste actions also use.
     */
    private val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** Clicks once [label] is enabled (the code is made on DataStore's threads) and lets the screen change. */
    private fun Activity.go(label: String) {
        // The share code is made off the main thread, so the button may be disabled at first. This
        // polls for up to 100 rounds.
        repeat(100) {
            val clickable = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
            // A node whose own text, or a direct child's text, holds the label is preferred. Only
            // if none does is the last node with the label anywhere below it taken.
            val node = clickable.firstOrNull { n -> (n.own() + n.children.flatMap { it.own() }).any { label in it } }
                ?: clickable.lastOrNull { n -> n.deepTexts().any { label in it } }
            // n() clicks only when the node is enabled. A disabled match is retried in the next
            // round.
            if (node != null && n(node)) return settle().also { settle(1500) }
            Thread.sleep(20)
            settle(30)
        }
        // The failure lists the screen's texts to show what was there instead.
        throw AssertionError("no enabled $label in " + texts())
    }

    /**
     * Returns whether the node is enabled, and clicks it only in that case.
     */
    private fun n(node: SemanticsNode): Boolean =
        (node.config.getOrNull(SemanticsProperties.Disabled) == null).also { if (it) node.config[SemanticsActions.OnClick].action!!.invoke() }

    /**
     * Only this node's own texts, without any children.
     */
    private fun SemanticsNode.own(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun SemanticsNode.deepTexts(): List<String> = own() + children.flatMap { it.deepTexts() }

    private fun mySettings() {
        // Moves two settings away from their defaults, so that a share of them carries something
        // to compare.
        vm.edit { updateNusach(Nusach.CHABAD); updateCandleLightingOffset(25) }
        stored { it.nusach == Nusach.CHABAD && it.candleLightingOffsetMinutes == 25 }
    }

    @Test
    fun aCopiedCodeAppliedToAFreshStoreGivesTheSameSettings() {
        val a = start()
        mySettings()
        a.click("Share settings").also { settle(1500) }
        a.go("Show QR code")
        assertTrue("Settings code" in a.texts())
        a.go("Copy code")
        val code = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // Shared codes begin with the prefix "HC1:".
        assertTrue(code.startsWith("HC1:"))
        // Another install: its own settings folder, so its own store.
        val dir = Files.createTempDirectory("other").toFile()
        val other = object : ContextWrapper(app) {
            // The wrapper returns itself as the application context, so code that asks for the
            // application context still sees the overridden files folder.
            override fun getApplicationContext(): Context = this
            override fun getFilesDir(): File = dir
        }
        val fresh = UserPreferencesRepository(other)
        runBlocking {
            val shared = SettingsShare.parse(code)
            // Applies every part the code carries in ADD mode. The whole preferences must then
            // equal the sender's.
            fresh.applyShared(shared, shared.parts, PersonalMode.ADD)
            assertEquals(vm.preferences.value, fresh.preferences.first())
        }
    }

    @Test
    fun pastedGarbageShowsTheImportsErrorAndAPastedCodeIsReviewedAndApplied() {
        val a = start()
        a.click("Import shared settings").also { settle(1500) }
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a code"))
        a.go("Paste a code")
        // The expected error text is taken from the parser itself, so the screen must show exactly
        // the parser's message.
        val error = runCatching { SettingsShare.parse("not a code") }.exceptionOrNull()!!.message!!
        assertTrue(error in a.texts())
        assertNull(vm.incoming.value)
        // The failed paste left nothing pending and the store unchanged from a fresh
        // UserPreferences().
        assertEquals(UserPreferences(), vm.preferences.value)

        // The code is built holding only the SETTINGS part, with nusach set to CHABAD.
        val code = SettingsShare.toCode(SettingsShare.select(mapOf("nusach" to "CHABAD"), setOf(com.cyvilin.data.SharePart.SETTINGS)))
        // The code is pasted inside other words, and the "Found:" check below shows that it is
        // still picked out.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Here: $code."))
        a.go("Paste a code")
        assertTrue("Found:" in a.texts())
        a.go("Import")
        assertEquals(Nusach.CHABAD, stored { it.nusach == Nusach.CHABAD }.nusach)
        assertNull(vm.incoming.value)
    }

    @Test
    fun aScannedCodeOpensTheReview() {
        val a = start()
        a.click("Import shared settings").also { settle(1500) }
        a.go("Scan QR code")
        val scan = shadowOf(a).nextStartedActivityForResult
        val code = SettingsShare.toCode(SettingsShare.select(mapOf("nusach" to "SEFARD"), setOf(com.cyvilin.data.SharePart.SETTINGS)))
        // Answers the scan request with the code in the "SCAN_RESULT" extra, as a scanner would.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        settle()
        assertTrue("Found:" in a.texts())
        assertEquals("SEFARD", vm.incoming.value!!.values["nusach"])
    }

    @Test
    fun aSentFileSharedIntoTheAppOpensTheImportReview() {
        val a = start()
        mySettings()
        a.click("Share settings").also { settle(1500) }
        a.go("Share as a file")
        // The file is written after the store is read on DataStore's threads.
        var chooser: Intent? = null
        // The chooser is started through the application only after the file is written, so this
        // polls for it.
        repeat(100) { if (chooser == null) { Thread.sleep(20); settle(30); chooser = shadowOf(app).nextStartedActivity } }
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The chooser wraps the send intent in EXTRA_INTENT, and the file's uri travels in
        // EXTRA_STREAM.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Changes nusach after sharing, so that the import can be seen to bring back CHABAD.
        vm.edit { updateNusach(Nusach.ASHKENAZ) }
        stored { it.nusach == Nusach.ASHKENAZ }

        assertEquals("com.cyvilin.share", uri.authority)
        // Robolectric starts no manifest provider, so the file behind the provider's uri is opened instead.
        val file = Uri.fromFile(File(app.cacheDir, "shared/" + uri.lastPathSegment))
        Robolectric.buildActivity(ImportShareActivity::class.java, Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/json")).setup()
        val forward = shadowOf(app).nextStartedActivity
        // ImportShareActivity passes the same file uri on in the intent it starts.
        assertEquals(file, forward.data)
        // Replays that forwarded intent on a new settings screen with a fresh store.
        val b = start(forward)
        // The file is read in the background, so this waits for the review to show "Found:".
        repeat(100) { if ("Found:" !in b.texts()) { Thread.sleep(20); settle(30) } }
        assertTrue(b.texts().toString(), "Found:" in b.texts())
        b.go("Import")
        stored { it.nusach == Nusach.CHABAD && it.candleLightingOffsetMinutes == 25 }
    }
}
