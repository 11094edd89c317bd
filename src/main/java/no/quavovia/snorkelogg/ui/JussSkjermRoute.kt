/*
 * Wraps JussSkjerm as a navigation destination, giving it only the back callback and ignoring the
 * back-stack entry.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import no.quavovia.snorkelogg.ui.screens.JussSkjerm

internal class JussSkjermRoute(
    private val tilbake: () -> Unit,
) {
    @Composable operator fun invoke(@Suppress("UNUSED_PARAMETER") it: NavBackStackEntry) = JussSkjerm(tilbake)
}
