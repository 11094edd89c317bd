/*
 * Puts the level distribution of the chosen nights in a titled section, passing the night count to
 * the subtitle string.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjon for hvordan de valgte nettene fordeler seg på nivåer. */
data class TrendFordelingSeksjon(
    val valgte: List<Night>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {

        // The with block makes the content object the receiver, so its ColumnScope extension
        // invoke can run in the section body.
        Seksjon(
            tittel = stringResource(R.string.trend_fordeling_tittel),
            undertittel = stringResource(R.string.trend_fordeling_under, valgte.size),
        ) { with(TrendFordelingInnhold(valgte)) { invoke() } }
    }
}
