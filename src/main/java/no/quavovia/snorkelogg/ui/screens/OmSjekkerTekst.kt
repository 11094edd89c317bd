/*
 * Shows the check button label, switching between the checking text and the look-for-new-version
 * text as the shared sjekker state changes.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R

/** Knappetekst som endres mens det sjekkes etter ny versjon. */
class OmSjekkerTekst(
    private val sjekker: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading sjekker.value during composition subscribes this text to the state, so it
        // recomposes when the flag flips.
        Text(
            stringResource(
                if (sjekker.value) R.string.om_sjekker else R.string.om_se_etter
            )
        )
    }
}
