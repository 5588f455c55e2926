/*
 * Starts the app the way its host does, under Robolectric: the application the manifest names
 * (with the manifest's start-up provider), then the launcher, CalendarActivity, with the text
 * stand-in running; writes what the first screen shows to target/first-screen.txt. Not a test of
 * its own (surefire skips the name); README's "Run" section starts it with -Dtest=FirstScreen.
 */
package com.cyvilin

import androidx.startup.InitializationProvider
import com.cyvilin.ui.calendar.CalendarActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirstScreen {
    @Test
    fun run() {
        val standIn = startStandIn()
        try {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyvilin.androidx-startup")
            val screen = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
            Thread.sleep(500); settle(); Thread.sleep(500); settle()
            val text = "Application: ${RuntimeEnvironment.getApplication().javaClass.name}\n" +
                "Screen: ${screen.javaClass.name}\n" + screen.texts().joinToString("\n")
            File("target/first-screen.txt").writeText(text + "\n")
            println(text)
        } finally {
            standIn.stop()
        }
    }
}
