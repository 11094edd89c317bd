/*
 * Renders the sync controls of the Pluss section as column content. The first row is a switch
 * backed by the synk holder and prefs.synkPaa. Below it are two read-only rows: the last attempt
 * time and the view model's status text. Last comes a button that starts a sync at once.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format

@Suppress("FunctionNaming")
internal class PlussSynkInnhold(
    private val prefs: Prefs,
    private val vm: HovedViewModel,
    private val synk: MutableState<Boolean>,
) {
    @Suppress("FunctionNaming")
    @Composable
    fun ColumnScope.invoke() {
        BryterRad(
            tittel = stringResource(R.string.pluss_synk_bryter),
            påslått = synk.value,
            onChange = { n ->
                synk.value = n
                prefs.synkPaa = n
            },
            hjelpetekst = stringResource(R.string.pluss_synk_under),
        )
        Avstand(12)
        // prefs.sisteSynk is formatted as date and time through Format.datoTid.
        NokkelVerdi(
            tekst = stringResource(R.string.pluss_sist_forsok),
            verdi = Format.datoTid(prefs.sisteSynk),
        )
        NokkelVerdi(
            tekst = stringResource(R.string.pluss_status),
            verdi = vm.sisteSynkTekst(),
        )
        Avstand(14)
        // The button is usable only while the switch is on, and a click hands the work to
        // vm.synkroniserNaa.
        Button(
            onClick = { vm.synkroniserNaa() },
            modifier = Modifier.fillMaxWidth(),
            enabled = synk.value,
        ) { Text(stringResource(R.string.pluss_synk_naa)) }
    }
}
