/*
 * Builds the lazy-list item that shows a night's detail sections as rows in one grouped card, each
 * row given its Nattdel value and the aapneDel callback. The sound row is always shown. The other
 * rows appear only when the night or the passed lists hold matching data, and the three health
 * rows also need the beta preference, checked through antall.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Delerad
import no.quavovia.snorkelogg.ui.components.Gruppekort
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.Skillelinje
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.util.Format
import kotlin.math.roundToInt

@Composable
internal fun LazyItemScope.NattDetaljGruppeItem(
    vm: HovedViewModel,
    helsemaalinger: State<List<Helsemaaling>>,
    night: Night,
    aapneDel: (Nattdel) -> Unit,
    gyldigePauser: List<Pustepause>,
    episoder: State<List<Episode>>,
) {
    // Each count is used only as a greater-than-zero test, so a zero from antall, including when
    // beta is off, hides that row.
    val pulsGrupper = antall(vm, helsemaalinger, Helsetype.PULS)
    val spo2Grupper = antall(vm, helsemaalinger, Helsetype.SPO2)
    val fasegrupper = antall(vm, helsemaalinger, Helsetype.SOVNFASE)
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(Rom.mellomKort),
        modifier = Modifier,
    ) {
        // Seksjon gets an empty content block; the rows go into the Gruppekort that follows in the
        // same Column, spaced by Rom.mellomKort.
        Seksjon(stringResource(R.string.natt_mer_tittel)) {}
        Gruppekort {
            // The sound row has no condition, so it always comes first and every later Skillelinje
            // has a row above it; maxDb is rounded to the nearest whole number, so 62.5 becomes
            // 63.
            Delerad(
                Nattdel.LYD,
                stringResource(
                    R.string.natt_mer_lyd,
                    night.maxDb.roundToInt(),
                ),
                aapneDel,
            )
            // Reading episoder.value inside the composable subscribes to it, so the row appears or
            // disappears as the list changes.
            if (episoder.value.isNotEmpty()) {
                Skillelinje()
                Delerad(
                    Nattdel.EPISODER,
                    stringResource(
                        R.string.natt_mer_episoder,
                        episoder.value.size,
                    ),
                    aapneDel,
                )
            }
            // Whether the row shows depends only on the stored pauseCount: with pauseCount 5 and 3
            // valid pauses the row shows 3, with no valid pauses it shows 5, and with pauseCount 0
            // it is hidden whatever gyldigePauser holds.
            if (night.pauseCount > 0) {
                Skillelinje()
                Delerad(
                    Nattdel.OPPHOLD,
                    stringResource(
                        R.string.natt_mer_opphold,
                        // Prefer the number of valid pauses, falling back to the stored count
                        (
                            gyldigePauser.size.takeIf { it > 0 }
                                ?: night.pauseCount
                            ),
                    ),
                    aapneDel,
                )
            }
            if (night.harStillingsdata) {
                Skillelinje()
                Delerad(
                    Nattdel.STILLING,
                    stringResource(
                        R.string.natt_mer_stilling,
                        Format.varighetKort(night.ryggMs),
                    ),
                    aapneDel,
                )
            }
            // When pulsSnitt is null the row is still shown, using the del_puls_punkter text
            // instead of the average.
            if (pulsGrupper > 0) {
                Skillelinje()
                Delerad(
                    Nattdel.PULS,
                    night.pulsSnitt?.let {
                        stringResource(
                            R.string.natt_mer_puls,
                            it,
                        )
                    } ?: stringResource(R.string.del_puls_punkter),
                    aapneDel,
                )
            }
            // A null spo2Min likewise swaps in the del_puls_punkter text.
            if (spo2Grupper > 0) {
                Skillelinje()
                Delerad(
                    Nattdel.SURSTOFF,
                    night.spo2Min?.let {
                        stringResource(
                            R.string.natt_mer_surstoff,
                            it,
                        )
                    } ?: stringResource(R.string.del_puls_punkter),
                    aapneDel,
                )
            }
            if (fasegrupper > 0) {
                Skillelinje()
                Delerad(
                    Nattdel.FASER,
                    stringResource(
                        R.string.natt_mer_faser,
                        Format.varighetKort(night.sovnDypMs),
                    ),
                    aapneDel,
                )
            }
        }
    }
}

// Number of health measurements of the given type; zero unless beta features are enabled
private fun antall(
    vm: HovedViewModel,
    helsemaalinger: State<List<Helsemaaling>>,
    type: Int,
) = if (vm.prefs.betaPaa) helsemaalinger.value.count { it.type == type } else 0
