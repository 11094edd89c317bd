/*
 * Compose effect cleanup that clears the view's keepScreenOn flag on dispose, so the screen can
 * turn off again.
 */
package no.quavovia.snorkelogg.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/** Slipper «skjermen på»-holdet når treningsskjermen forlates. */
class SkjermPaaDispose(private val view: View) :
    DisposableEffectResult {
        override fun dispose() { view.keepScreenOn = false }
    }
