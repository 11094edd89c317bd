/*
 * Shows a Merkelapp with the new-version text in the theme's primary colour when the constructor
 * flag is true, and renders nothing when it is false.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Merkelapp

/** Viser en merkelapp når en ny versjon finnes. */
class OmNyVersjonMerkelapp(
    private val nyVersjon: Boolean,
) {
    @Composable
    operator fun invoke() {
        if (nyVersjon) {
            Merkelapp(
                tekst = stringResource(R.string.om_ny_versjon),
                farge = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
