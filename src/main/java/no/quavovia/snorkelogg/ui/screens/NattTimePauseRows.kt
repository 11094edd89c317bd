/*
 * Renders one key-value row per breathing pause in the hour. The label comes from
 * Format.tidspunktIntoNatt with the night's start time and the pause's startSec, and the value is
 * a resource string.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format
import kotlin.math.roundToInt

/** Ei rad per pustepause i timen. */
@Composable
internal fun ColumnScope.NattTimePauseRows(
    pauseITimen: List<Pustepause>,
    n: Night,
) {
    // An empty list renders nothing, and gispDb is rounded with roundToInt, so 62.5 becomes 63.
    pauseITimen.forEach { pustepause ->
        NokkelVerdi(
            Format.tidspunktIntoNatt(n.startTime, pustepause.startSec),
            stringResource(
                R.string.del_opphold_rad,
                pustepause.varighetSek, pustepause.gispDb.roundToInt(),
            ),
        )
    }
}
