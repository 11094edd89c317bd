/*
 * Wraps the trend chart content in a titled section so it can sit as one item in a lazy list,
 * passing the selected nights and id callback through unchanged.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Seksjon

@Composable
internal fun LazyItemScope.TrenderGrafSeksjon(valgte: List<Night>, aapneNatt: (Long) -> Unit) {
    Seksjon(tittel = stringResource(R.string.trend_score_tittel)) {
        TrenderGrafInnhold(valgte, aapneNatt)
    }
}
