/*
 * The share_settings route: holds what the sharing body works on (the ticked parts, whether the
 * QR shows, the code of the current choice) and lays out ShareSettingsTopBar over
 * ShareSettingsScreenContent.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.SettingsShare
import com.cyvilin.data.SharePart

@Composable
fun ShareSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val prefs = viewModel.preferences.collectAsState()
    val he = prefs.value.language == CalendarLanguage.HEBREW
    val parts = rememberSaveable(init = initialShareParts)
    val qrShown = rememberSaveable(init = initialQrShown)
    val hasShul = prefs.value.shulTimes.isNotEmpty()
    val hasCity = prefs.value.zmanimManualCity.isNotBlank()
    val personalCount = prefs.value.personalDates.size
    // A part with nothing in it is never sent, even while it stays ticked.
    val chosen = parts.value.map(SharePart::valueOf).filter {
        when (it) {
            SharePart.SETTINGS -> true
            SharePart.SHUL -> hasShul
            SharePart.CITY -> hasCity
            SharePart.PERSONAL -> personalCount > 0
        }
    }.toSet()
    // Made again whenever the choice or the stored settings change.
    val code = produceState<String?>(null, chosen, prefs.value) { value = viewModel.shareCode(chosen) }
    val tooLong = (code.value?.length ?: 0) > SettingsShare.QR_LIMIT
    Scaffold(topBar = { ShareSettingsTopBar(he, onBack)() }) { padding ->
        ShareSettingsScreenContent(
            padding, chosen, tooLong, he, parts, qrShown, hasShul, hasCity, personalCount, prefs, code,
            LocalContext.current, rememberCoroutineScope(), viewModel,
        )
    }
}
