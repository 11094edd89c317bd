/*
 * Renders a lazy-list section on getting the plus tier, with a button that asks the view model to
 * run its plus check. The shared sjekker state drives both whether the button is enabled and its
 * label.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon

class PlussHvordanItem(
    private val vm: HovedViewModel,
    private val sjekker: State<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(
            stringResource(R.string.pluss_hvordan),
        ) {
            Hjelpetekst(stringResource(R.string.pluss_hvordan_tekst))
            Avstand(14)
            // Keyed on vm, so Button receives the same lambda across recompositions until another
            // view model is passed.
            val sjekkPluss: () -> Unit = remember(vm) { { vm.sjekkPluss() } }
            // Disabled while a check is already running
            Button(
                enabled = !sjekker.value,
                onClick = sjekkPluss,
            ) {
                with(PlussSjekkerTekst(sjekker)) { invoke() }
            }
        }
    }
}
