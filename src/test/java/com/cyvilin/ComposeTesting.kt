/*
 * Reads and drives a Compose screen under Robolectric through its semantics tree, since Compose's
 * own test artifacts aren't served here: the texts shown, and clicks on a node found by its text
 * or content description.
 */
package com.cyvilin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets pending frames, effects and main-thread work run. */
fun settle(millis: Long = 300) {
    repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 3)) }
}

private fun View.composeRoots(): List<ViewRootForTest> = when {
    this is ViewRootForTest -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
    else -> emptyList()
}

/**
 * Lays the Compose content out as a frame would, which builds lazy lists' rows (Robolectric runs no
 * frame after the first for content that changes later), and lets work finish until [expected] is
 * shown, a few seconds at most.
 */
fun <A : Activity> A.await(expected: String): A {
    repeat(50) {
        window.decorView.composeRoots().forEach { it.measureAndLayoutForTest() }
        settle()
        if (texts().any { expected in it }) return this
        Thread.sleep(100)
    }
    throw AssertionError("\"$expected\" not in ${texts()}")
}

/** Every semantics node of the activity's Compose content, dialogs' windows not included. */
fun Activity.nodes(): List<SemanticsNode> =
    window.decorView.composeRoots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

private fun SemanticsNode.labels(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

/** The texts and content descriptions on screen, in tree order. */
fun Activity.texts(): List<String> = nodes().flatMap { it.labels() }

/** Clicks the first clickable node whose own text or description, or a child's, contains [label]. */
fun Activity.click(label: String) {
    val node = nodes().first { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            (n.labels() + n.children.flatMap { it.labels() }).any { label in it }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/**
 * Lets go of the Application that the view-model factory keeps in a static field: a process has
 * one Application, but each test gets its own, and its view models must use that one's store.
 */
fun freshViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}
