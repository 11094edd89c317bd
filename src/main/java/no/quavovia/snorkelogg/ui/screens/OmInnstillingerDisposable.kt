/*
 * Gives a Compose DisposableEffect its cleanup step: when the effect leaves composition, dispose
 * removes the given observer from the owner's lifecycle.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OmInnstillingerDisposable(
    private val livssyklus: LifecycleOwner,
    private val vokter: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        livssyklus.lifecycle.removeObserver(vokter)
    }
}
