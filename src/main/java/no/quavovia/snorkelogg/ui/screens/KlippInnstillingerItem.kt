package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Seksjon

/**
 * Bundles the byte-count state and view model so the clip-space section can be built as one lazy
 * list item; both are handed unchanged to KlippBruktSeksjon.
 */
internal class KlippInnstillingerItem(
    private val bytes: MutableLongState,
    private val vm: HovedViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Seksjon(
            tittel = stringResource(R.string.klipp_plass),
            innhold = {
                KlippBruktSeksjon(
                    bytes,
                    vm
                )
            }
        )
    }

}
