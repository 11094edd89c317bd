/*
 * Wraps the sync controls as a titled lazy-list section. Unlike the status section, it fills only
 * the trailing slot and has no content badge. The synk holder is passed through, so the caller
 * keeps the switch state across recompositions of this item.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Seksjon

@Suppress("FunctionNaming")
internal class PlussSynkItem(
    private val prefs: Prefs,
    private val vm: HovedViewModel,
    private val synk: MutableState<Boolean>,
) {
    @Suppress("FunctionNaming")
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(
            tittel = stringResource(R.string.pluss_synk_seksjon),
            trailing = {
                PlussSynkInnhold(prefs = prefs, vm = vm, synk = synk).apply { invoke() }
            },
        )
    }
}
