/*
 * Wraps BetaInnstillinger as a navigation destination, giving it the held view model and back
 * callback for any back-stack entry.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import no.quavovia.snorkelogg.ui.screens.BetaInnstillinger

internal class BetaInnstillingerRoute(
    private val vm: HovedViewModel,
    private val tilbake: () -> Unit,
) {
    @Composable operator fun invoke(@Suppress("UNUSED_PARAMETER") it: NavBackStackEntry) = BetaInnstillinger(vm, tilbake)
}
