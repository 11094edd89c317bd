/*
 * Puts one hour's pauses under a titled Seksjon and hands the same list and night to
 * NattTimePauseRows for the rows.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjon med pustepausene i timen. */
@Composable
internal fun LazyItemScope.NattTimePauseSection(
    pauseITimen: List<Pustepause>,
    n: Night,
) {
    Seksjon(stringResource(R.string.del_time_opphold)) {
        // The list is not checked here, so an empty list still produces the section with its
        // title.
        NattTimePauseRows(pauseITimen, n)
    }
}
