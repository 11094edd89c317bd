/*
 * Shows TrenderSkjerm with the shared view model and, for any night id the screen reports through
 * its trailing lambda, navigates to "natt/$id".
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.TrenderSkjerm

internal class TrenderRoute(private val vm: HovedViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(sk: AnimatedContentScope, e: NavBackStackEntry) =
        TrenderSkjerm(vm) { id -> nav.navigate("natt/$id") }
}
