/* What the settings test classes share: the settings screen started on the test's own store, and waits on that store. */
package com.cyvilin.ui.settings

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.cyvilin.data.UserPreferences
import com.cyvilin.freshViewModelFactory
import com.cyvilin.settle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

abstract class SettingsTesting {
    protected val app = RuntimeEnvironment.getApplication()
    protected lateinit var vm: SettingsViewModel
    protected lateinit var controller: ActivityController<SettingsActivity>

    // The view model factory keeps the first Application it is given, once per process; each test
    // has its own, so the factory is let go of, or every test would share the first one's store.
    protected fun start(intent: Intent = Intent(app, SettingsActivity::class.java)): Activity =
        Robolectric.buildActivity(SettingsActivity::class.java, intent.also { freshViewModelFactory() }).also { controller = it }.setup().get().also {
            vm = ViewModelProvider(it)[SettingsViewModel::class.java]
            settle()
        }

    /** The store's writes run on DataStore's own threads: wait for them in real time. */
    protected fun stored(check: (UserPreferences) -> Boolean): UserPreferences {
        repeat(100) {
            settle(30)
            if (check(vm.preferences.value)) return vm.preferences.value.also { settle() }
            Thread.sleep(20)
        }
        throw AssertionError("store never matched: " + vm.preferences.value)
    }
}
