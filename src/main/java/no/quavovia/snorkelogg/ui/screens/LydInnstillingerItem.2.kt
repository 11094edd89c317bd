package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.SkyvRad

/**
 * Each callback writes both the state and Prefs, keeping the screen and the stored setting in
 * step.
 */
@Composable
internal fun LazyItemScope.LydInnstillingerItem(
    prefs: Prefs,
    minutter: MutableIntState,
    volum: MutableFloatState
) {
    Seksjon(tittel = stringResource(R.string.lyd_lengde_tittel)) {
        // nærmesteInt gets the same keys as valg, so keep the two lists in sync.
        BrikkeRad(
            tittel = stringResource(R.string.lyd_spiller_i),
            valg = listOf(10 to min(10), 15 to min(15), 20 to min(20),
                30 to min(30), 45 to min(45), 60 to timer(1.0), 90 to timer(1.5)),
            valgt = minutter.intValue.nærmesteInt(listOf(10, 15, 20, 30, 45, 60, 90)),
            onValgt = { minutter.intValue = it; prefs.innsovningMinutter = it }
        )
        Avstand(18)
        // The range stops at 0.05, not 0; the label rounds volum×100, so 0.734 shows "73 %".
        SkyvRad(
            tittel = stringResource(R.string.lyd_volum),
            verdiLabel = "${(volum.floatValue * 100).roundToInt()} %",
            verdi = volum.floatValue,
            område = 0.05f..1f,
            onEndring = { volum.floatValue = it; prefs.innsovningVolum = it },
            hjelp = stringResource(R.string.lyd_volum_hjelp)
        )
    }
}
