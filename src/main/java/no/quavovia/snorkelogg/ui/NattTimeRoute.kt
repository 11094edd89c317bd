/*
 * Shows NattTimeSkjerm for one night id and one start value, both read as Long arguments from the
 * back-stack entry.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import no.quavovia.snorkelogg.ui.screens.NattTimeSkjerm

internal class NattTimeRoute(private val vm: HovedViewModel, private val tilbake: () -> Unit) {
    @Composable
    operator fun invoke(sk: AnimatedContentScope, e: NavBackStackEntry) {
        // When the entry has no arguments bundle at all, both values fall back to 0L.
        NattTimeSkjerm(vm, e.arguments?.getLong("id") ?: 0L,
            e.arguments?.getLong("start") ?: 0L, tilbake)
    }
}
