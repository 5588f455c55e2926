package com.cyvilin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * מקבל את פעולת ההשתקה של תזכורת: קורא את המפתח מה-Intent ומשתיק את התזכורת
 * ברקע דרך [silenceReminder].
 */
class SilenceReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing key means nothing to silence; returning before goAsync leaves no pending
        // result to finish.
        val key = intent.getStringExtra(EXTRA_KEY) ?: return
        // goAsync — משאיר את ה-Receiver פעיל עד ש-finish נקרא בסוף העבודה ברקע.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                silenceReminder(context.applicationContext, key)
            } finally {
                // In finally, so the broadcast is released even when silencing throws; otherwise
                // it stays pending until the system gives up on it.
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_SILENCE = "com.cyvilin.SILENCE_REMINDER"
        const val EXTRA_KEY = "key"
    }
}
