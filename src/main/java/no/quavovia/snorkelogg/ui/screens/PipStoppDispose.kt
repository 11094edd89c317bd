/*
 * Compose effect cleanup that releases the given ToneGenerator on dispose, and skips a null one.
 */
package no.quavovia.snorkelogg.ui.screens

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult

/** Frigjør signal-generatoren når skjermen forlates. */
class PipStoppDispose(private val pip: ToneGenerator?) :
    DisposableEffectResult {
        override fun dispose() { pip?.release() }
    }
