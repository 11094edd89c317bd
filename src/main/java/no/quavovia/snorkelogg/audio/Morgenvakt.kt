/*
 * Registers a receiver for screen-off, screen-on and user-present broadcasts only while paa is
 * true, between start() and stopp(). Each received action is passed with the current wall-clock
 * time to Morgenregel, and vekk() runs whenever the rule answers true. The registrert flag keeps
 * start() from registering twice and stopp() from unregistering a receiver that is not registered.
 */
package no.quavovia.snorkelogg.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Lytter på skjermhendelser og kaller vekk() når Morgenregel sier ifra.
 * Mottakeren er bare registrert mellom start() og stopp().
 */
class Morgenvakt(
    private val context: Context,
    private val paa: Boolean,
    overLaas: Boolean,
    terskelMin: Int,
    kjorer: () -> Boolean,
    private val vekk: () -> Unit,
) {
    private val regel = Morgenregel(paa, overLaas, terskelMin, kjorer)
    private var registrert = false

    private val mottaker = object : BroadcastReceiver() {
        override fun onReceive(kontekst: Context, intent: Intent?) {
            val hendelse = intent?.action ?: return
            if (regel.haandter(hendelse, System.currentTimeMillis())) vekk()
        }
    }

    fun start() {
        if (!paa || registrert) return
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        // The receiver is not exported, so only broadcasts the system or this app sends can reach
        // it.
        ContextCompat.registerReceiver(context, mottaker, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        registrert = true
    }

    fun stopp() {
        if (!registrert) return
        // Exceptions from unregistering are swallowed, so the flag is still cleared and a later
        // start() can register again.
        try { context.unregisterReceiver(mottaker) } catch (_: Exception) {}
        registrert = false
    }
}
