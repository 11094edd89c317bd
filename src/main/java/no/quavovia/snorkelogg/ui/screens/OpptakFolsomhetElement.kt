/*
 * Renders a lazy-list item as a Seksjon titled by R.string.opptak_folsomhet and builds its body
 * with OpptakFolsomhetSeksjonInnhold.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

internal class OpptakFolsomhetElement(
    private val folsomhet: MutableFloatState,
    private val prefs: Prefs,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The subtitle reads folsomhet.floatValue during composition, so it recomposes whenever
        // the section content changes that value.
        Seksjon(
            stringResource(R.string.opptak_folsomhet),
            undertittel = folsomhetOrd(folsomhet.floatValue),
            innhold = { with(OpptakFolsomhetSeksjonInnhold(prefs, folsomhet)) { invoke() } },
        )
    }
}
