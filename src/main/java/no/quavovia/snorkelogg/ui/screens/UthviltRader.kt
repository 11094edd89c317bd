/*
 * Renders five tappable stars that save the night's rest rating through the model, followed by a
 * help text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R

@Composable
internal fun ColumnScope.UthviltRader(model: HovedViewModel, night: Night) {
    Row(verticalAlignment = Alignment.Top) {
        // Each button captures its own star number and passes it to both its click handler and its
        // icon.
        for (stjerne in 1..5) {
            // On a night rated 2, tapping star 4 saves 4, and tapping star 4 again saves null.
            IconButton(
                onClick = {
                    // Samme stjerne igjen fjerner vurderingen.
                    val nyRating = if (night.restRating == stjerne) null else stjerne
                    model.lagreUthvilt(night, nyRating)
                }
            ) { StjerneIkon(night, stjerne) }
        }
    }
    Avstand(6)
    Hjelpetekst(stringResource(R.string.natt_uthvilt_hjelp))
}
