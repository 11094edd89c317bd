/*
 * Picks the download button label: a positive newest-version size from prefs is formatted with
 * Format.bytes into the sized string, otherwise the plain label is used.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.util.Format

/** Nedlastingsknappens tekst, med størrelse når den er kjent. */
class OmLastNedTekst(
    private val prefs: Prefs,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val storrelse = prefs.nyesteVersjonStorrelse
        // Zero or a negative size counts as unknown, so a size of 0 shows om_last_ned.
        val tekst = if (storrelse > 0) {
            stringResource(R.string.om_last_ned_storrelse, Format.bytes(storrelse))
        } else {
            stringResource(R.string.om_last_ned)
        }
        Text(tekst)
    }
}
