/*
 * Shows summary rows for a night's episodes. A single call to Nattdetaljer.episodefunn, given the
 * episodes and the night's duration, supplies the total duration, the average peak and the maximum
 * peak, followed by spacing and a help text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattdetaljer

/**
 * Totalrader for episodane.
 */
@Composable
internal fun ColumnScope.EpisodeTotals(episoder: List<Episode>, n: Night) {
    val funn = Nattdetaljer.episodefunn(episoder, n.durationMs)
    // The total arrives in seconds, and multiplying by 1000L gives milliseconds in Long
    // arithmetic, so 90 s becomes 90000 ms for varighetKort.
    NokkelVerdi(
        stringResource(R.string.del_ep_total),
        Format.varighetKort(funn.totaltSek * 1000L),
    )
    NokkelVerdi(
        stringResource(R.string.del_ep_snitt_topp),
        "${funn.snittToppDb} dB",
    )
    NokkelVerdi(stringResource(R.string.del_ep_maks_topp), "${funn.maksToppDb} dB")
    Avstand(10)
    Hjelpetekst(stringResource(R.string.del_ep_hjelp))
}
