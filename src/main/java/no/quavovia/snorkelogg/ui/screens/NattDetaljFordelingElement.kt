/*
 * Wraps the night's distribution content in a titled section, passing the night straight through
 * to NattDetaljFordelingInnhold inside the section's content block.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Seksjon

@Composable
internal fun LazyItemScope.NattDetaljFordelingElement(natt: Night) {
    Seksjon(stringResource(R.string.natt_fordeling_tittel)) {
        NattDetaljFordelingInnhold(natt)
    }
}
