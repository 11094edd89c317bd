/*
 * Reads the "del" and "id" arguments from the back-stack entry and shows NattDelSkjerm for that
 * Nattdel, or pops the back stack when "del" gives no Nattdel.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.NattDelSkjerm
import no.quavovia.snorkelogg.ui.screens.Nattdel

internal class NattDelRoute(
    private val nav: NavHostController,
    private val vm: HovedViewModel,
    private val tilbake: () -> Unit,
) {
    @Composable
    operator fun invoke(sk: AnimatedContentScope, e: NavBackStackEntry) {
        // A null result here takes the pop branch; LaunchedEffect(Unit) runs that pop once when it
        // enters composition, not on every recomposition, and a null arguments bundle turns "id"
        // into 0L.
        val del = Nattdel.fra(e.arguments?.getString("del"))
        // Unknown part in the route: leave the screen again
        if (del == null) LaunchedEffect(Unit) { nav.popBackStack() } else
            NattDelSkjerm(vm, e.arguments?.getLong("id") ?: 0L, del, tilbake)
    }
}
