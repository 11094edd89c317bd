/*
 * Shows up to four stat tiles for the selected hour: score, snoring share, loudest level and
 * episode count. The score and share tiles need a time block, while the loudest level comes from
 * the hour's samples and the count from its episodes.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.theme.scoreFarge
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Timeblokk

/** Statistikkruter for den valgte timen: snorkescore, snorkeandel, kraftigste nivå og antall episoder. */
internal class StatistikkItem(
    private val blokk: Timeblokk?,
    private val iTimen: List<Sample>,
    private val epITimen: List<Episode>,
) {
        @Composable
        fun invoke(scope: LazyItemScope) {
            // listOfNotNull removes the two block tiles when blokk is null, leaving only the
            // loudest and count tiles in that order; maxOf throws on an empty list, so iTimen must
            // hold at least one sample.
            Statruter(
                listOfNotNull(
                    blokk?.let {
                        // The score is shown with one decimal and coloured by scoreFarge for the
                        // same value.
                        Flis(
                            stringResource(R.string.hjem_snorkescore),
                            Format.enDesimal(it.score),
                            scoreFarge(it.score),
                        )
                    },
                    blokk?.let {
                        // The share is rounded to a whole percent, so 37.5 shows as 38 %.
                        Flis(
                            stringResource(R.string.natt_flis_snorket),
                            "${it.snorkeProsent.roundToInt()} %",
                        )
                    },
                    Flis(
                        stringResource(R.string.natt_flis_kraftigst),
                        "${iTimen.maxOf { it.maxDb }.roundToInt()} dB",
                    ),
                    Flis(
                        stringResource(R.string.natt_flis_episoder),
                        epITimen.size.toString(),
                    ),
                ),
            )
        }
    }
