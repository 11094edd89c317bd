/*
 * Lets the user pick a training program from one chip per Snorketrening.Program entry and start a
 * session with it. The chosen program lives in the caller-owned programState. The chips write it,
 * and the description, button label and start callback all read it, so a chip tap updates them
 * together. Each selection is also saved to vm.prefs as the program's nokkel, which is the same
 * key the start button passes to startOkt.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.SeksjonTittel
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Snorketrening

@Composable
internal fun ColumnScope.StartOktKortContent(
    startOkt: (String) -> Unit,
    vm: HovedViewModel,
    programState: MutableState<Snorketrening.Program>,
) {
    SeksjonTittel(stringResource(R.string.tren_start_okt))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip is drawn for every enum entry, and only the entry equal to the current state is
        // marked selected.
        Snorketrening.Program.entries.forEach { program ->
            val valgt = programState.value == program
            FilterChip(
                selected = valgt,
                onClick = {
                    programState.value = program
                    // Lagre valget i innstillingene.
                    vm.prefs.treningProgram = program.nokkel
                },
                label = { ProgramChipLabel(program) },
            )
        }
    }
    Avstand(10)
    // The description follows the current selection through its beskrivelseRes string resource.
    Text(
        text = stringResource(programState.value.beskrivelseRes),
        color = tekstSvak,
        style = MaterialTheme.typography.bodySmall,
    )
    Avstand(14)
    // programState is read when the button is clicked, so the session starts with whichever
    // program is selected at that moment.
    Button(
        onClick = { startOkt(programState.value.nokkel) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        StartOktButtonContent(programState)
    }
}

/** Programmets navn på brikken. */
@Composable
private fun ProgramChipLabel(program: Snorketrening.Program) {
    Text(stringResource(program.navnRes))
}

/** «Start» med navnet på programmet som er valgt akkurat nå. */
@Composable
private fun RowScope.StartOktButtonContent(programState: MutableState<Snorketrening.Program>) {
    Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.size(8.dp))
    // The label joins the start text and the selected program's name with a middle dot, so it
    // changes whenever another chip is picked.
    Text("${stringResource(R.string.tren_start)} · ${stringResource(programState.value.navnRes)}")
}
