/*
 * Renders up to twenty episode rows for one hour into the caller's column, loudest first. Each row
 * shows a dot coloured by the episode's level, the episode's start time within the night, and a
 * trailing label with its duration and rounded peak. The episode list and the night are fixed at
 * construction, and invoke draws the rows into the current composition.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Prikk
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaFarge
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format

/** Episodeliste for timen, sterkest øverst (innholdet i seksjonens kolonnescope). */
internal class EpisodeListItem(
    private val epITimen: List<Episode>,
    private val n: Night,
) {
        @Composable
        fun invoke(scope: ColumnScope) {
            // The descending sort is stable, so episodes with equal peakDb keep their input order;
            // take(20) keeps only the 20 highest peaks (30 episodes give 20 rows), and an empty
            // list draws no rows.
            epITimen.sortedByDescending { it.peakDb }.take(20).forEach {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The 7 dp dot takes its colour from the episode's level through nivaaFarge.
                    Prikk(nivaaFarge(it.level), 7.dp)
                    Spacer(Modifier.width(Rom.s))
                    // Klokkeslett for episodens start i natten.
                    Text(
                        Format.tidspunktIntoNatt(n.startTime, it.startSec),
                        Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The time text before this has weight 1f and takes the spare width, so this
                    // label sits at the row's end; the format string gets the duration in seconds,
                    // then the peak rounded to whole dB, so 71.6 shows as 72.
                    Text(
                        stringResource(
                            R.string.del_time_ep_rad,
                            it.durationSec,
                            it.peakDb.roundToInt(),
                        ),
                        color = tekstSvak,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
