/*
 * Compares one night's snoreScore with the average of the other nights and shows a sentence
 * calling it better, worse or normal, plus how many other nights scored higher. The ±15 % bands
 * choose the text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Format
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
internal fun LazyItemScope.NattSammenlignetItem(
    andre: List<Night>,
    night: Night,
) {
    // average() of an empty list gives NaN, and NaN > 0.5 is false, so with no other nights
    // prosent is 0.0 and the normal text is shown.
    val snitt =
        andre.map(Night::snoreScore)
            .average()
    // Percentage deviation from the average of the other nights
    val prosent =
        if (snitt > 0.5) {
            (night.snoreScore - snitt) / snitt * 100
        } else {
            // Averages of 0.5 or less skip the division, so a near-zero average cannot produce
            // huge percentages.
            0.0
        }
    // Only strictly higher scores are counted, so ties are left out.
    val bedre = andre.count { it.snoreScore > night.snoreScore }

    Seksjon(stringResource(R.string.natt_sammenlignet_tittel)) {
        val tekst =
            when {
                // Example: an average of 4.0 and a night score of 3.0 give (3.0 − 4.0) / 4.0 × 100
                // = −25, which lands here and is shown as 25.
                prosent <= -15 -> {
                    stringResource(
                        R.string.natt_bedre_natt,
                        abs(prosent).roundToInt(),
                        Format.enDesimal(snitt),
                    )
                }

                prosent >= 15 -> {
                    stringResource(
                        R.string.natt_verre_natt,
                        prosent.roundToInt(),
                        Format.enDesimal(snitt),
                    )
                }

                else -> stringResource(R.string.natt_normal_natt, Format.enDesimal(snitt))
            }
        Text(
            text = tekst,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        Avstand(10)
        Hjelpetekst(
            stringResource(R.string.natt_roligere_enn, bedre, andre.size),
        )
    }
}
