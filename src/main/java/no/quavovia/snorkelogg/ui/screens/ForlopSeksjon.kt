/*
 * Builds the course section for one hour: a timeline of the hour's samples with episode and pause
 * markers and position and phase bands, plus a distribution bar when a time block exists. Episode
 * and pause starts are shifted by fraSek so they count from the hour's start. Position bands come
 * from the full sample state and phase bands from the full measurement state, and flyttBolker fits
 * both to the fraSek to tilSek range. All inputs are fixed at construction, except the two State
 * values, which are read during composition.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.FordelingsStolpe
import no.quavovia.snorkelogg.ui.components.NattTidslinje
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Nattanalyse
import no.quavovia.snorkelogg.util.Timeblokk

/** Forløp = tidslinjen for timen (episoder / pustepauser) + fordelingsstolpen. */
internal class ForlopSeksjon(
    private val flyttet: List<Sample>,
    private val timeStart: Long,
    private val n: Night,
    private val epITimen: List<Episode>,
    private val pauseITimen: List<Pustepause>,
    private val blokk: Timeblokk?,
    private val fraSek: Int,
    private val samplesState: State<List<Sample>>,
    private val tilSek: Int,
    private val maalingerState: State<List<Helsemaaling>>,
) {
        /**
         * Reading samplesState.value and maalingerState.value here subscribes this
         * composable, so it recomposes whenever either list changes.
         */
        @Composable
        fun invoke(scope: LazyItemScope) {
            Seksjon(stringResource(R.string.del_time_forlop)) {
                // The threshold line is drawn at the night's baseline level, and the markers are
                // given in seconds from the hour's start, e.g. an episode starting at 3725 s with
                // fraSek 3600 becomes 125.
                NattTidslinje(
                    samples = flyttet,
                    startTid = timeStart,
                    startSek = 10,
                    hoyde = 220.dp,
                    terskelDb = n.baselineDb,
                    // Bare episoder med miniopptak, regnet i sekunder fra timens start.
                    episkSek = epITimen
                        .filter { it.clipFile != null }
                        .map { it.startSec - fraSek },
                    hoySek = pauseITimen.map { it.startSec - fraSek },
                    stillingBolk =
                        flyttBolker(fraSek, tilSek, Nattanalyse.stillingsbolker(samplesState.value, 10)),
                    faseBolk =
                        flyttBolker(fraSek, tilSek, Nattanalyse.fasebolker(maalingerState.value)),
                )
                // The spacer and the bar are drawn only when blokk is non-null, so a missing block
                // leaves no empty gap under the timeline; the bar is given the quiet, light, loud
                // and episode durations in milliseconds.
                blokk?.let {
                    Avstand(14)
                    FordelingsStolpe(
                        stille = it.stilleMs,
                        lett = it.lettMs,
                        høy = it.hoyMs,
                        episk = it.episkMs,
                    )
                }
            }
        }
    }
