/*
 * Puts the data summary rows inside a titled section so they form one lazy list item.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Tall om dataene dine. */
@Composable
fun LazyItemScope.DataOmDegItem(
    importerte: Int,
    klippBytes: Long,
    vm: HovedViewModel,
    netter: State<List<Night>>,
) {
    Seksjon(tittel = stringResource(R.string.data_om_deg)) {
        // Every argument is forwarded unchanged. The rows reread netter.value, so they update when
        // the nights list changes.
        DataOmDegInnhold(importerte, klippBytes, vm, netter)
    }
}
