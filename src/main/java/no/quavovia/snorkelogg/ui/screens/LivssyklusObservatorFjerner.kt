/*
 * Ends a Compose DisposableEffect by removing the stored observer from the stored Lifecycle, so it
 * gets no events after disposal.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LivssyklusObservatorFjerner(
    private val livssyklus: Lifecycle,
    private val observator: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        livssyklus.removeObserver(observator)
    }
}
