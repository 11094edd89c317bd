/*
 * Wraps NattTidslinje as column content for the position section. It passes the night's samples
 * from the night's start time, uses the night's baseline dB as the threshold and overlays the
 * given position blocks.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.components.NattTidslinje
import no.quavovia.snorkelogg.util.Nattanalyse

/**
 * The bare 10 is passed by position as the third argument, so NattTidslinje decides what it means.
 */
internal fun stillingsdelTidslinje(
    samples: List<Sample>,
    night: Night,
    spor: List<Nattanalyse.Bolk>,
): @Composable ColumnScope.() -> Unit = {
    NattTidslinje(
        samples,
        night.startTime,
        10,
        hoyde = 190.dp,
        terskelDb = night.baselineDb,
        stillingBolk = spor,
    )
}
