/*
 * Hosts the settings screens of the app as a Compose navigation graph in which every screen shares
 * one SettingsViewModel. Results from system pickers, the permission prompt and the QR scanner
 * come back through activity-result launchers held as fields, and each result is handed to a view
 * model call. On first composition, a one-shot effect reads the launching intent and may navigate
 * on top of the "settings" start destination, either into the add-date editor or to a given route.
 * The companion object builds those intents and parses the Hebrew date back out of them.
 */
package com.cyvilin.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyvilin.data.HebrewDay
import com.cyvilin.ui.theme.HebrewCalendarTheme
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

class SettingsActivity : ComponentActivity() {
    /**
     * Scoped to the activity, so every destination in the NavHost receives the same instance and
     * its state outlives configuration changes.
     */
    private val viewModel: SettingsViewModel by viewModels()
    /**
     * Launchers are registered as fields because registerForActivityResult must be called before
     * the activity is started. A denied permission does nothing, so nearest-city detection runs
     * only after a grant.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        if (granted) {
            viewModel.detectNearestCity()
        }
    }
    /**
     * The string later passed to launch is the suggested file name; a null uri means the user
     * cancelled, and nothing is exported.
     */
    private val exportSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri: Uri? ->
        if (uri != null) viewModel.exportSettings(uri)
    }
    /**
     * Accepts JSON, octet-stream or plain text, so a settings file with a generic type can still
     * be picked.
     */
    private val importSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) viewModel.importSettings(uri)
    }
    /**
     * contents is null when the scan is cancelled, so only decoded text reaches loadShareText.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let(viewModel::loadShareText)
    }
    /**
     * Limited to images by the ImageOnly request below; a cancelled pick yields null and is
     * ignored.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.loadShareImage(uri)
    }
    private val openShareFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.loadShareUri(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            HebrewCalendarTheme {
                val navController = rememberNavController()
                // Hebrew date handed over in the launching intent: open the
                // personal-dates screen and then the add-date editor pre-filled.
                // handedOff is saved so recreating the activity does not
                // re-open the editor.
                val initialHebrew = remember { mutableStateOf(hebrewFromIntent(intent)) }
                // Kept in saved state, unlike initialHebrew, which is recomputed from the intent
                // after recreation; this flag is what keeps the hand-off from repeating.
                val handedOff = rememberSaveable { mutableStateOf(false) }
                // Optional start route from the launching intent, navigated to
                // once on top of the main settings screen.
                val overrideRoute = remember { intent?.getStringExtra(EXTRA_START_ROUTE) }
                // Keyed on Unit, so it runs when the composition starts, including after
                // recreation. The first branch wins when an intent carries both a date and a
                // route. For an intent built by newPersonalDateIntent, the back stack ends as
                // settings, personal_dates, personal_edit/new, so finishing the editor returns to
                // the list.
                LaunchedEffect(Unit) {
                    when {
                        initialHebrew.value != null && !handedOff.value -> {
                            handedOff.value = true
                            navController.navigate("personal_dates")
                            // "new" maps to a null id in the editor route, i.e. a fresh add.
                            navController.navigate("personal_edit/new")
                        }
                        // A route string is used only when there is no date hand-off.
                        overrideRoute != null && !handedOff.value -> {
                            handedOff.value = true
                            // The route must name one of the destinations declared in the NavHost
                            // below.
                            navController.navigate(overrideRoute)
                            // An import launch may carry the shared file as intent data.
                            if (overrideRoute == "import_settings") {
                                // This call runs only for the import route; other routes ignore
                                // any data uri.
                                intent?.data?.let { viewModel.loadShareUri(it) }
                            }
                        }
                    }
                }
                // The start destination is always the base of the back stack, so intent-driven
                // routes sit on top of it and back navigation returns here.
                NavHost(navController = navController, startDestination = "settings") {
                    composable("settings") {
                        // Navigation callbacks push routes onto the stack, while export, import
                        // and location callbacks start the launchers declared above.
                        MainSettingsScreen(
                            viewModel = viewModel,
                            onOpenZmanim = { navController.navigate("zmanim_selection") },
                            onOpenPersonalDates = { navController.navigate("personal_dates") },
                            onOpenShulTimes = { navController.navigate("shul_times") },
                            onOpenShareSettings = { navController.navigate("share_settings") },
                            onOpenImportSettings = { navController.navigate("import_settings") },
                            onDetectLocation = {
                                locationPermissionLauncher.launch(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            },
                            onExportSettings = { exportSettingsLauncher.launch("hebrew-calendar-settings.json") },
                            onImportSettings = {
                                importSettingsLauncher.launch(
                                    arrayOf("application/json", "application/octet-stream", "text/plain"),
                                )
                            },
                        )
                    }
                    composable("share_settings") {
                        ShareSettingsScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
                    }
                    // Each of the three import sources feeds a different view model call: scanned
                    // text goes to loadShareText, an image to loadShareImage and a file to
                    // loadShareUri.
                    composable("import_settings") {
                        ImportSettingsScreen(
                            viewModel = viewModel,
                            onScanCode = {
                                scanLauncher.launch(
                                    ScanOptions()
                                        .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                                        .setBeepEnabled(false)
                                        .setOrientationLocked(false)
                                        .setPrompt("Point at the Hebrew Calendar QR code"),
                                )
                            },
                            onPickImage = {
                                pickImageLauncher.launch(
                                    PickVisualMediaRequest(
                                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                                    ),
                                )
                            },
                            onPickFile = { openShareFileLauncher.launch(arrayOf("*/*")) },
                            onBack = { navController.popBackStack() },
                        )
                    }
                    composable("personal_dates") {
                        PersonalDatesScreen(
                            viewModel = viewModel,
                            onAdd = { navController.navigate("personal_edit/new") },
                            onEdit = { id -> navController.navigate("personal_edit/$id") },
                            onBack = { navController.popBackStack() },
                        )
                    }
                    // The route segment "new" is turned into a null id, which the editor treats as
                    // adding an entry; any other segment is passed on as the id of an existing
                    // entry.
                    composable("personal_edit/{id}") { backStackEntry ->
                        val id = backStackEntry.arguments?.getString("id")?.takeIf { it != "new" }
                        // Only a new entry takes the handed-over date; editing an existing id
                        // ignores it.
                        val prefill = remember { if (id == null) initialHebrew.value else null }
                        // The prefill is remembered above, so the hand-off can be
                        // cleared once the editor is shown; later adds start empty.
                        LaunchedEffect(Unit) { initialHebrew.value = null }
                        PersonalDateEditor(
                            viewModel = viewModel,
                            entryId = id,
                            initialHebrew = prefill,
                            onDone = { navController.popBackStack() },
                        )
                    }
                    composable("shul_times") {
                        ShulTimesScreen(
                            viewModel = viewModel,
                            onAdd = { navController.navigate("shul_edit/new") },
                            onEdit = { id -> navController.navigate("shul_edit/$id") },
                            onBack = { navController.popBackStack() },
                        )
                    }
                    // Same "new" convention as the personal-date editor, but no prefill is offered
                    // here.
                    composable("shul_edit/{id}") { backStackEntry ->
                        val id = backStackEntry.arguments?.getString("id")?.takeIf { it != "new" }
                        ShulLineEditor(
                            viewModel = viewModel,
                            lineId = id,
                            onDone = { navController.popBackStack() },
                        )
                    }
                    composable("zmanim_selection") {
                        ZmanimSelectionScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
                    }
                }
            }
        }
    }

    /**
     * Intent extra keys are private, so the factory functions below are the way to build intents
     * this activity understands.
     */
    companion object {
        private const val EXTRA_YEAR = "personal_hebrew_year"
        private const val EXTRA_MONTH = "personal_hebrew_month"
        private const val EXTRA_DAY = "personal_hebrew_day"
        private const val EXTRA_START_ROUTE = "start_route"

        /**
         * Intent that opens this activity and navigates to [route].
         */
        fun newRouteIntent(context: Context, route: String): Intent =
            Intent(context, SettingsActivity::class.java)
                .putExtra(EXTRA_START_ROUTE, route)

        // Hands a specific Hebrew date to the personal-dates screen so it can
        // open the add-date editor pre-filled on that day.
        fun newPersonalDateIntent(context: Context, day: HebrewDay): Intent =
            Intent(context, SettingsActivity::class.java)
                .putExtra(EXTRA_YEAR, day.year)
                .putExtra(EXTRA_MONTH, day.month)
                .putExtra(EXTRA_DAY, day.day)

        // Reads the pre-fill date from the intent. A missing hand-off yields
        // null so a normal launch behaves as usual.
        internal fun hebrewFromIntent(intent: Intent?): HebrewDay? {
            // Presence is checked only for the year extra, so an intent with a year but no month
            // or day gives month 0 and day 0.
            if (intent == null || !intent.hasExtra(EXTRA_YEAR)) return null
            // With year 5785, month 7 and day 10 in the extras, this yields HebrewDay(5785, 7,
            // 10), which the editor receives as its prefill.
            return HebrewDay(
                year = intent.getIntExtra(EXTRA_YEAR, 0),
                month = intent.getIntExtra(EXTRA_MONTH, 0),
                day = intent.getIntExtra(EXTRA_DAY, 0),
            )
        }
    }
}
