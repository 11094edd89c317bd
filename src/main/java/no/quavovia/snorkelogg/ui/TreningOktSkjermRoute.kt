/*
 * Wraps TreningOktSkjerm as a navigation destination and reads its program key from the back-stack
 * entry's arguments.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.TreningOktSkjerm

internal class TreningOktSkjermRoute(
    private val vm: HovedViewModel,
    private val nav: NavHostController,
) {
    @Composable operator fun invoke(entry: NavBackStackEntry) = TreningOktSkjerm(
        vm = vm,
        programNokkel = entry.arguments?.getString("program") ?: "kort",
        ferdig = { nav.popBackStack() },
    )
}
