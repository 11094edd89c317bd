/*
 * Wraps TreningSkjerm as a navigation destination, giving it the view model, the back callback and
 * a handler that opens a session.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.TreningSkjerm

internal class TreningSkjermRoute(
    private val vm: HovedViewModel,
    private val tilbake: () -> Unit,
    private val nav: NavHostController,
) {
    @Composable operator fun invoke(@Suppress("UNUSED_PARAMETER") it: NavBackStackEntry) =
        TreningSkjerm(vm, tilbake) { program -> nav.navigate("trening-okt/$program") }
}
