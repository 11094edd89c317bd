/*
 * Wraps HistorikkSkjerm as a navigation destination and turns a selection on that screen into
 * navigation through the held controller.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.HistorikkSkjerm

internal class HistorikkSkjermRoute(
    private val vm: HovedViewModel,
    private val nav: NavHostController,
) {
    /**
     * A selected id of 42 navigates to the route "natt/42" and pushes it onto the controller's
     * back stack.
     */
    @Composable operator fun invoke(@Suppress("UNUSED_PARAMETER") it: NavBackStackEntry) =
        HistorikkSkjerm(vm, { id -> nav.navigate("natt/$id") })
}
