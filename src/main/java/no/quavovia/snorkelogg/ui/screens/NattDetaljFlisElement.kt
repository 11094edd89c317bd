/*
 * Builds four summary tiles for one night and hands them to Statruter. Both variants start with
 * time in bed and the rounded snore percentage. An imported night then shows its light and epic
 * durations, and a recorded night shows its episode count and loudest level.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.ScoreCalc
import kotlin.math.roundToInt

@Composable
internal fun LazyItemScope.NattDetaljFlisElement(natt: Night) {
    // Only the last two tiles depend on the source. The numbers are rounded to whole values, so a
    // snorkeProsent of 37.6 shows as "38 %" and a maxDb of 71.4 as "71 dB".
    val flis = if (natt.erImportert) {
        listOf(
            Flis(stringResource(R.string.natt_flis_iseng), Format.varighetKort(natt.durationMs)),
            Flis(stringResource(R.string.natt_flis_snorket), "${ScoreCalc.snorkeProsent(natt).roundToInt()} %"),
            Flis(stringResource(R.string.natt_flis_lett), Format.varighetKort(natt.lightMs)),
            Flis(stringResource(R.string.natt_flis_episk), Format.varighetKort(natt.epicMs))
        )
    } else {
        listOf(
            Flis(stringResource(R.string.natt_flis_iseng), Format.varighetKort(natt.durationMs)),
            Flis(stringResource(R.string.natt_flis_snorket), "${ScoreCalc.snorkeProsent(natt).roundToInt()} %"),
            Flis(stringResource(R.string.natt_flis_episoder), "${natt.episodeCount}"),
            Flis(stringResource(R.string.natt_flis_kraftigst), "${natt.maxDb.roundToInt()} dB")
        )
    }
    Statruter(flis)
}
