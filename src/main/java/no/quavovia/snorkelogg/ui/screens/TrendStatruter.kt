/*
 * Shows four tiles for the chosen nights: the mean snore score, coloured by score and with an
 * optional change against the previous period, then the mean snoring percent, the mean time in bed
 * and the night count.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.theme.scoreFarge
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.ScoreCalc

/** Statruter over de valgte nettene; endring mot forrige periode når den har et snitt over 0,5. */
data class TrendStatruter(
    val valgte: List<Night>,
    val forrigePeriode: List<Night>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {

        // An empty valgte averages to NaN.
        val snittScore = valgte.map { it.snoreScore }.average()
        // An empty previous period gives null instead of a NaN average, so no change is shown.
        val grunnlag = forrigePeriode.takeIf { it.isNotEmpty() }?.map { it.snoreScore }?.average()
        // A base at or below 0.5 gives no change; for example, base 20 and mean 25 give (25 − 20)
        // / 20 · 100 = 25 percent.
        val endring = grunnlag?.takeIf { it > 0.5 }?.let { ((snittScore - it) / it) * 100 }

        Statruter(listOf(
            Flis(stringResource(R.string.hjem_flis_snitt), Format.enDesimal(snittScore),
                scoreFarge(snittScore), endring?.let { Format.prosentEndring(it) }),
            Flis(stringResource(R.string.trend_flis_snorket),
                "${valgte.map { ScoreCalc.snorkeProsent(it) }.average().roundToInt()} %"),
            Flis(stringResource(R.string.hjem_flis_iseng), Format.varighetKort(valgte.map { it.durationMs }.average().toLong())),
            Flis(stringResource(R.string.trend_flis_netter), valgte.size.toString()),
        ))
    }
}
