/*
 * Fills the expanded body of the breathing-pause section. It shows the pause count and the longest
 * pause, then a fixed help text. An extra note appears only when Pusteopphold.erMange flags the
 * night.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.util.Pusteopphold

@Composable
internal fun ColumnScope.NattPauserInnhold(oppsummering: Pusteopphold.Oppsummering, night: Night) {
    // The count and the longest pause in seconds fill the string's two format arguments, in that
    // order.
    Text(
        stringResource(R.string.natt_pauser_tekst, oppsummering.antall, oppsummering.lengsteSek),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
    Avstand(10)
    Hjelpetekst(stringResource(R.string.natt_pauser_hjelp))
    // Ekstra hjelpetekst når natta har mange pustepauser.
    if (Pusteopphold.erMange(night)) {
        Avstand(10)
        Hjelpetekst(stringResource(R.string.natt_opphold_mange))
    }
}
