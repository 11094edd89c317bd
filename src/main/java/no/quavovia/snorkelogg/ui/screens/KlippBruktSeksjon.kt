/*
 * Shows one row with the label for space used by clips, the byte count formatted for display, and
 * a delete button. The count is a MutableLongState that is also passed to KlippSlettKnapp, so when
 * that button sets it to zero, this row's figure redraws.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.HandlingRad
import no.quavovia.snorkelogg.util.Format

/** Viser hvor mye plass klippene bruker, med en knapp for å slette dem. */
@Composable
fun ColumnScope.KlippBruktSeksjon(bytes: MutableLongState, vm: HovedViewModel) {
    HandlingRad(
        stringResource(R.string.klipp_brukt),
        { KlippSlettKnapp(vm, bytes) },
        Format.bytes(bytes.longValue),
    )
}
