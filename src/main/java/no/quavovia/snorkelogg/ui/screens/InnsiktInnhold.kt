/*
 * Lists computed observations for the chosen nights. Innsikt.finn builds them from the context,
 * the nights and the current effect list. Each observation then becomes a row with a marker on the
 * left and its text on the right.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.ui.theme.nivaaEpisk
import no.quavovia.snorkelogg.ui.theme.nivaaStille
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Innsikt

/** Én rad per observasjon, med tegn og farge etter om den er positiv, negativ eller nøytral. */
@Composable
internal fun ColumnScope.InnsiktInnhold(
    context: Context,
    valgte: List<Night>,
    effekter: State<List<RemedyEffect>>,
) {
    // Reading effekter.value here makes a change in that state recompose this content. The call is
    // not wrapped in remember, so the observations are also recomputed on every recomposition of
    // this scope.
    val observasjoner = Innsikt.finn(context, valgte, effekter.value)
    // Top alignment keeps the marker level with the first line when the observation text wraps.
    observasjoner.forEach { obs ->
        Row(
            modifier = Modifier.padding(vertical = 5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // positiv is a nullable Boolean. The else branch covers null, which gives a dot in the
            // weak text colour.
            Text(
                text = when (obs.positiv) { true -> "✓"; false -> "!"; else -> "·" },
                style = MaterialTheme.typography.bodyMedium,
                color = when (obs.positiv) {
                    true -> nivaaStille
                    false -> nivaaEpisk
                    else -> tekstSvak
                },
            )
            Spacer(Modifier.size(10.dp))
            Text(
                text = obs.tekst,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
