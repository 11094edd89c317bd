/*
 * Shows InnstillingerSkjerm with the shared view model and turns each of its callbacks into a
 * navigation call on the shared controller.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import no.quavovia.snorkelogg.ui.screens.InnstillingerSkjerm

internal class InnstillingerRoute(private val vm: HovedViewModel, private val nav: NavHostController) {
    /**
     * The four lambdas go to the screen in order: the fixed routes "tiltak", "import" and
     * "trening", then one that navigates to whatever route string the screen hands back.
     */
    @Composable
    operator fun invoke(sk: AnimatedContentScope, e: NavBackStackEntry) = InnstillingerSkjerm(vm,
        { nav.navigate("tiltak") }, { nav.navigate("import") }, { nav.navigate("trening") },
        { rute -> nav.navigate(rute) })
}
