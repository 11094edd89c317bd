package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.theme.nivaaEpisk
import no.quavovia.snorkelogg.ui.theme.nivaaStille

/** Nivåfordeling blant de valgte nettene. */
data class TrendFordelingInnhold(
    val valgte: List<Night>,
) {
    @Composable
    operator fun ColumnScope.invoke() {

        // Below 10 counts as quiet, 10 up to 25 mild, 25 up to 50 moderate, and 50 or more severe.
        // Only the two outer tiles get a level colour.
        Statruter(listOf(
        Flis(stringResource(R.string.trend_flis_stille), valgte.count { it.snoreScore < 10 }.toString(), nivaaStille),
        Flis(stringResource(R.string.trend_flis_mild), valgte.count { it.snoreScore in 10.0..<25.0 }.toString()),
        Flis(stringResource(R.string.trend_flis_moderat), valgte.count { it.snoreScore in 25.0..<50.0 }.toString()),
        Flis(stringResource(R.string.trend_flis_alvorlig), valgte.count { it.snoreScore >= 50 }.toString(), nivaaEpisk),
        ))
    }
}
