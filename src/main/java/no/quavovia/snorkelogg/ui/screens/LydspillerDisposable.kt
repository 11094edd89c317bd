/*
 * Wraps a Lydspiller as a Compose DisposableEffect result, so disposing the effect calls its
 * stopp.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import no.quavovia.snorkelogg.audio.Lydspiller

class LydspillerDisposable(private val lydspiller: Lydspiller) : DisposableEffectResult {
    override fun dispose() = lydspiller.stopp()
}
