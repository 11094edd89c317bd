/*
 * Route entry that shows NattbordInnstillinger with the shared view model and back callback; the
 * animation scope and back-stack entry are ignored.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import no.quavovia.snorkelogg.ui.screens.NattbordInnstillinger

internal class NattbordInnstillingerRoute(private val vm: HovedViewModel, private val tilbake: () -> Unit) {
    @Composable
    operator fun invoke(sk: AnimatedContentScope, e: NavBackStackEntry) =
        NattbordInnstillinger(vm, tilbake)
}
