package no.quavovia.snorkelogg.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.WindowManager

/** Søker opp aktiviteten som den oppgitte konteksten hører til. */
fun Context.finnAktivitet(): Activity? {
    var kontekst: Context? = this
    // Only wrappers can lead further, so a context that is not a ContextWrapper ends the search
    // with null.
    while (kontekst is ContextWrapper) {
        if (kontekst is Activity) return kontekst
        kontekst = kontekst.baseContext
    }
    return null
}

/**
 * Slår av og på visning av aktiviteten over låseskjermen. På Android 8.1
 * og nyere brukes setShowWhenLocked, på eldre versjoner vindusflagget.
 */
@Suppress("DEPRECATION")
fun Activity.visOverLaas(paa: Boolean) {
    // Any exception is swallowed, so callers never see a failure here.
    try {
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(paa)
        } else if (paa) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    } catch (_: Exception) {
        // Feil her ignoreres.
    }
}
