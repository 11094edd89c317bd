/*
 * Lists summary figures about stored data as key-value rows: the number of nights, the import
 * count, clip storage, a shortened device id and the oldest night's date. Values come from the
 * arguments, vm.prefs and the netter state.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format

@Composable
fun ColumnScope.DataOmDegInnhold(
    importerte: Int,
    klippBytes: Long,
    vm: HovedViewModel,
    netter: State<List<Night>>,
) {
    NokkelVerdi(stringResource(R.string.data_netter), netter.value.size.toString())
    // The row is hidden for zero, so it only appears when at least one night was imported.
    if (importerte > 0) {
        NokkelVerdi(stringResource(R.string.data_av_dem_importert), importerte.toString())
    }
    // Format.bytes turns the raw byte count into the displayed text.
    NokkelVerdi(stringResource(R.string.data_klipp), Format.bytes(klippBytes))
    // Only the first 8 characters are shown, and an id shorter than 8 is shown whole.
    NokkelVerdi(stringResource(R.string.data_enhets_id), vm.prefs.enhetsId.take(8))
    // Bare vis "eldste"-raden når det faktisk finnes en natt — unngår !!.
    netter.value.minByOrNull { it.dateKey }?.let { eldste ->
        NokkelVerdi(
            stringResource(R.string.data_eldste),
            Format.datoKort(eldste.dateKey),
        )
    }
}
