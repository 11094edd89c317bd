/*
 * Shows NattDetaljSkjerm for the night id read from the back-stack entry and turns its two
 * callbacks into routes nested under "natt/$id".
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.NattDetaljSkjerm

internal class NattDetaljRoute(
    private val vm: HovedViewModel,
    private val tilbake: () -> Unit,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(sk: AnimatedContentScope, e: NavBackStackEntry) {
        val id = e.arguments?.getLong("id") ?: 0L
        // A chosen part opens "natt/$id/del/<nokkel>" and a start time opens
        // "natt/$id/time/<startMs>", both reusing the id read once above.
        NattDetaljSkjerm(vm, id, tilbake,
            { del -> nav.navigate("natt/$id/del/${del.nokkel}") },
            { startMs -> nav.navigate("natt/$id/time/$startMs") })
    }
}
