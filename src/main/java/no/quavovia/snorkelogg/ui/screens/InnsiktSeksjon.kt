package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Insights
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Nattanalyse

/** Nattens funn (Nattanalyse), i en egen seksjon. */
@Composable
internal fun LazyItemScope.InnsiktSeksjon(
    funn: List<Nattanalyse.Funn>
) {
    // Findings show in list order, one row each. An empty list leaves only the section header.
    Seksjon(
        tittel = stringResource(R.string.natt_innsikt_tittel),
        ikon = Icons.Default.Insights
    ) {
        funn.forEach { f -> Funnrad(f) }
    }
}
