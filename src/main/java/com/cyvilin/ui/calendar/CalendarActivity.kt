/*
 * Renders the view model's calendar grid in Compose, with a toolbar, period navigation, horizontal
 * swipe to step periods, a sheet for the selected day and, until setup is recorded as done, a
 * checklist overlay. Navigation and selection all go through CalendarViewModel, whose prefs, view,
 * detail, setupDone and cityDetect flows drive recomposition. Permission results and resumes bump
 * permTick, which makes the checklist re-read grant state, while notifAsked and locationAsked tell
 * a never-asked permission from a permanently refused one. A "date" extra in the launching or a
 * later intent selects that day once.
 */
package com.cyvilin.ui.calendar

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.service.CalendarNotificationService
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import java.time.LocalDate

/** Month calendar screen with the setup checklist. */
class CalendarActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance outlives configuration changes and the
     * grid, selection and setup state are not rebuilt on rotation.
     */
    internal val vm: CalendarViewModel by viewModels()

    /** Whether the permission has been requested in this session. */
    internal var notifAsked = false
    /**
     * Like notifAsked, set only by its launcher callback and held in a plain field, so it starts
     * false again for each new activity instance.
     */
    internal var locationAsked = false

    /**
     * True only when the runtime check reports PERMISSION_GRANTED; used for coarse location
     * directly and for notifications on API 33 and above.
     */
    private fun granted(perm: String) =
        ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED

    /**
     * Below API 33 (TIRAMISU) there is no POST_NOTIFICATIONS runtime permission, so notifications
     * count as granted without a check.
     */
    private fun notificationsGranted() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        granted(Manifest.permission.POST_NOTIFICATIONS)

    /** shouldShowRequestPermissionRationale is false both before any ask and after a "don't
     *  ask again", so (asked this session) refines it: asked + no-longer-showing = denied. */
    private fun itemState(isGranted: Boolean, asked: Boolean, perm: String) = when {
        // A grant wins regardless of the asked flag, so a permission granted from system settings
        // shows DONE after the next resume.
        isGranted -> SetupItem.DONE
        // Example: after one refusal the rationale flag is true, so the item stays NEEDED and a
        // tap asks again; after a permanent refusal the flag is false and asked is true, giving
        // DENIED, which routes the tap to app settings.
        asked && !shouldShowRequestPermissionRationale(perm) -> SetupItem.DENIED
        else -> SetupItem.NEEDED
    }

    /** Bumped whenever permission state may have changed (request completed / resumed), so the
     *  setup checklist re-evaluates on recomposition. */
    private var permTick by mutableIntStateOf(0)

    /**
     * The callback sets the asked flag and bumps permTick so the checklist recomputes; a grant
     * also refreshes CalendarNotificationService.
     */
    internal val notifLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            notifAsked = true
            if (it) CalendarNotificationService.refresh(this)
            permTick++
        }

    /**
     * On a grant, city detection starts at once rather than waiting for the checklist's effect.
     */
    internal val locationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            locationAsked = true
            if (it) vm.detectCity()
            permTick++
        }

    override fun onResume() {
        super.onResume()
        permTick++ // the settings app may have changed a permission while we were away
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Open on the requested day only for a fresh start, not when restoring saved state.
        if (savedInstanceState == null) openRequestedDay(intent)
        // Each flow is collected as Compose state, so any emission from the view model recomposes
        // the screen.
        setContent { val prefs by vm.prefs.collectAsState(); val view by vm.view.collectAsState(); val detail by vm.detail.collectAsState()
            val he = prefs.language == CalendarLanguage.HEBREW
            // Keyed on permTick, so today is re-read on every resume and permission result, which
            // refreshes the grid's idea of today without recreating the activity.
            val today = remember(permTick) { LocalDate.now() }
            // The grid is recomputed only when prefs, the shown view or today change, not on every
            // recomposition such as swipe updates.
            val grid = remember(prefs, view, today) { vm.grid(prefs, view, today) }
            // Created once per composition; with geresh and gershayim enabled, Hebrew numbers are
            // formatted with those marks.
            val fmt = remember { HebrewDateFormatter().apply { setUseGershGershayim(true) } }
            // The callback classes read these as State objects, so they are held unwrapped.
            val viewState = vm.view.collectAsState()
            val showNavigator = remember { mutableStateOf(false) }
            val drag = remember { mutableStateOf(0f) }

            // The Box lets the day sheet and the setup checklist draw over the calendar column.
            Box(Modifier.fillMaxSize().background(SCRIM), contentAlignment = Alignment.TopStart) {
            Column(
                Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {

                // Toolbar: the mode toggle, the title (tap to pick a date), the settings gear.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The label classes are called from a lambda: the Compose compiler doesn't make a class
                    // that implements a composable function type usable as the lambda itself.
                    TextButton(onClick = ToggleMode(this@CalendarActivity), content = { ModeLabel(viewState)(this) })
                    Column(Modifier.weight(1f).clickable(onClick = ShowNavigator(showNavigator)), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(grid.title, color = Color.White, fontSize = 20.sp)
                        Text(grid.subtitle, color = INACTIVE, fontSize = 12.sp)
                    }
                    // Every dialog outcome hides the navigator, so the dialog closes after a
                    // selection, after "today", or on dismissal.
                    if (showNavigator.value) DateNavigatorDialog(
                        view, he,
                        JumpToDate(this@CalendarActivity, showNavigator),
                        HideAndToday(this@CalendarActivity, showNavigator),
                        HideNavigator(showNavigator),
                    )
                    TextButton(onClick = OpenSettings(this@CalendarActivity), content = CalendarButtonLabels.settings)
                }

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // These two buttons step the shown month by -1 and +1, as the swipe does.
                    TextButton(onClick = PrevStep(this@CalendarActivity), content = CalendarButtonLabels.prevMonth)
                    TextButton(onClick = NextStep(this@CalendarActivity), content = CalendarButtonLabels.nextMonth)
                    TextButton(onClick = GoToToday(this@CalendarActivity), content = { TodayLabel(he)(this) })
                }

                // Weekday initials, Sunday first.
                val dows = if (he) listOf("א","ב","ג","ד","ה","ו","ש") else listOf("S","M","T","W","T","F","S")
                // Seven equal-weight cells match the seven fixed grid columns below, so each
                // initial sits over its column.
                Row(Modifier.fillMaxWidth(), Arrangement.Start, verticalAlignment = Alignment.Top) {
                    dows.forEach { Text(it, Modifier.weight(1f), color = INACTIVE, fontSize = 11.sp, textAlign = TextAlign.Center) }
                }
                HorizontalDivider(thickness = 0.5.dp, color = Color.White.copy(alpha = 0.2f))
                // A horizontal swipe of more than 80 px steps the month; a cancelled drag resets.
                LazyVerticalGrid(GridCells.Fixed(7), Modifier.fillMaxWidth().weight(1f)
                    .pointerInput(Unit) {
                        with(HorizontalDragHandler(this@CalendarActivity, drag)) { detectDrags() }
                    }, content = CalendarGridContent(grid, this@CalendarActivity, viewState, he, fmt))
            }

                // Day detail sheet for the selected day.
                detail?.let { d ->
                    DaySheet(d, he, prefs, onDismiss = ClearSelection(this@CalendarActivity), onOpen = StartActivityAction(this@CalendarActivity))
                }

                // Setup checklist — shown until setup is marked done. Each row opens its
                // fix screen (or the runtime dialog) directly.
                val done = vm.setupDone.collectAsState()
                // Read here so the checklist can show detection progress and the location effect
                // can start detection only from IDLE.
                val city = vm.cityDetect.collectAsState()
                permTick // read so the checklist recomposes on permission changes
                // Recomputed on each recomposition; the asked flags are plain fields, so a change
                // to them shows once permTick next changes.
                val notifState = itemState(notificationsGranted(), notifAsked,
                    Manifest.permission.POST_NOTIFICATIONS)
                val locState = itemState(granted(Manifest.permission.ACCESS_COARSE_LOCATION),
                    locationAsked, Manifest.permission.ACCESS_COARSE_LOCATION)
                // Manual coordinates count as configured when either latitude or longitude is
                // nonzero.
                val hasZmanim = prefs.zmanimManualLat != 0.0 || prefs.zmanimManualLng != 0.0

                // Record completion once the required items are done (Do Not Disturb is optional).
                LaunchedEffect(done.value, notifState, locState, hasZmanim, city.value) {
                    SetupFinishCheck(notifState, locState, hasZmanim, this@CalendarActivity, done, city).run()
                }
                // A location grant kicks off city detection.
                LaunchedEffect(done.value, locState) {
                    CityDetectCheck(locState, hasZmanim, this@CalendarActivity, done, city).run()
                }
                // The Do Not Disturb row's state is read from policy access during composition. A
                // DENIED permission row opens the app details screen, since the runtime dialog
                // would no longer appear; otherwise the runtime request is launched.
                if (done.value == false) SetupChecklist(he, notifState, locState,
                    if (getSystemService(NotificationManager::class.java)!!.isNotificationPolicyAccessGranted) SetupItem.DONE else SetupItem.NEEDED,
                    if (hasZmanim) prefs.zmanimManualCity else "", city.value,
                    onNotifications = NotificationPermissionAction(notifState, this@CalendarActivity),
                    onLocation = LocationPermissionAction(locState, this@CalendarActivity),
                    onDnd = NotificationPolicySettingsAction(this@CalendarActivity),
                    onDone = FinishSetupAction(this@CalendarActivity))
            }
        }
    }

    /**
     * Opens this app's details page in system settings using a package URI built from packageName;
     * coming back runs onResume, which bumps permTick.
     */
    internal fun openAppSettings() =
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)))

    private fun openRequestedDay(from: Intent?) {
        // Returns without effect when the intent is null or carries no date extra.
        val iso = from?.getStringExtra("date") ?: return
        from.removeExtra("date") // a recreation re-delivering this extra must not repeat the jump
        // A string that LocalDate cannot parse as an ISO date is dropped rather than thrown; a
        // valid one selects that day in the view model.
        runCatching { LocalDate.parse(iso) }.getOrNull()?.let { vm.select(it) }
    }

    /** An already open instance jumps to the day requested by the new intent. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent so later reads of intent see the new one; its date
        // extra is then consumed the same way as at creation.
        setIntent(intent)
        openRequestedDay(intent)
    }
}
