/*
 * Wraps ApneSkjerm as a navigation destination, giving it the view model and back callback and
 * ignoring the back-stack entry.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import no.quavovia.snorkelogg.ui.screens.ApneSkjerm

internal class ApneSkjermRoute(
    private val vm: HovedViewModel,
    private val tilbake: () -> Unit,
) {
    @Composable operator fun invoke(@Suppress("UNUSED_PARAMETER") it: NavBackStackEntry) = ApneSkjerm(vm, tilbake)
}
