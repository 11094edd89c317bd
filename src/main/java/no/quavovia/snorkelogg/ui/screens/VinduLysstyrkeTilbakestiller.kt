/*
 * Undoes window changes when a Compose disposable effect ends. The brightness override goes back
 * to the system and the keep-screen-on flag is cleared. A null window is skipped.
 */
package no.quavovia.snorkelogg.ui.screens

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/** Rydder opp vinduet: lysstyrke tilbake til systemet + våk-flagget ut. */
internal class VinduLysstyrkeTilbakestiller(
    private val vindu: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        vindu?.also {
            val vinduParametre = it.attributes
            vinduParametre.screenBrightness =
                android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            // Setting attributes again is the call that applies the edited brightness to the
            // window.
            it.attributes = vinduParametre
            it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
