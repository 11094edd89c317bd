/*
 * A text button whose click hides the cancel dialog, saves the session progress through the view
 * model and then calls the finish callback, in that order. The caller supplies the button's
 * content and the shared state holders it reads.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.util.Snorketrening

/** Knapp som lagrer den påbegynte økten og avslutter skjermen. */
@Composable
internal fun LagreOktKnapp(vm: HovedViewModel, program: Snorketrening.Program, steg: List<Snorketrening.Steg>,
                           ferdig: () -> Unit, visAvbryt: MutableState<Boolean>,
                           brukt: MutableIntState, stegNr: MutableIntState,
                           innhold: @Composable RowScope.() -> Unit) {
    TextButton(
        onClick = { lagreOkt(vm, program, steg, ferdig, visAvbryt, brukt, stegNr) },
        content = innhold
    )
}

/** Lukker avbryt-dialogen, lagrer økten så langt den kom, og kaller ferdig. */
private fun lagreOkt(vm: HovedViewModel, program: Snorketrening.Program, steg: List<Snorketrening.Steg>,
                     ferdig: () -> Unit, visAvbryt: androidx.compose.runtime.MutableState<Boolean>,
                     brukt: androidx.compose.runtime.MutableIntState,
                     stegNr: androidx.compose.runtime.MutableIntState) {
    visAvbryt.value = false
    // The counters are read at click time, so the latest progress is saved; steg.size supplies the
    // total step count.
    vm.lagreTreningsokt(program, brukt.intValue, stegNr.intValue, steg.size)
    // Runs only after the save has been requested.
    ferdig()
}
