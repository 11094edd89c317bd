/*
 * On tap, deletes every stored clip through the view model. It then sets the shared byte state to
 * zero, so the size shown by KlippBruktSeksjon drops to zero without being measured again.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel

/** Sletter alle lagrede klipp og nullstiller visningen av brukt plass. */
@Composable
fun KlippSlettKnapp(vm: HovedViewModel, bytes: MutableLongState) {
    OutlinedButton(
        onClick = {
            vm.slettAlleKlipp()
            bytes.longValue = 0L
        },
    ) {
        Text(stringResource(R.string.klipp_slett_alle))
    }
}
