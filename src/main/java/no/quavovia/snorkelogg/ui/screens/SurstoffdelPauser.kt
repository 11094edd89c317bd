/*
 * Shows one sentence built from the pause finding's medFall and medMaling counts. It adds spacing
 * and advice text only when the finding is flagged as worrying.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.util.Nattsammenstilling

/**
 * The two counts fill klokke_pauser_dom in the order medFall, then medMaling.
 */
internal fun surstoffdelPauser(
    pausefunn: Nattsammenstilling.Pausefunn,
): @Composable ColumnScope.() -> Unit = {
    Text(
        text = stringResource(R.string.klokke_pauser_dom, pausefunn.medFall, pausefunn.medMaling),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
    if (pausefunn.erBekymringsverdig) {
        // The gap sits inside the branch, so no empty space is left below the sentence when the
        // advice is skipped.
        Avstand(10)
        Hjelpetekst(stringResource(R.string.klokke_pauser_raad))
    }
}
