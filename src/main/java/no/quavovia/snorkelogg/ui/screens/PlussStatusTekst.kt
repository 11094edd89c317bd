/*
 * Draws the Pluss status badge, with text and colour both chosen by aktiv. When active, it shows
 * pluss_aktiv in nivaaStille. When inactive, it shows pluss_ikke_aktiv in the theme's outline
 * colour.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.theme.nivaaStille

@Suppress("FunctionNaming")
internal class PlussStatusTekst(private val aktiv: Boolean) {
    @Suppress("FunctionNaming")
    @Composable
    operator fun invoke() {
        val tekst =
            stringResource(
                if (aktiv) R.string.pluss_aktiv else R.string.pluss_ikke_aktiv,
            )
        val farge = if (aktiv) nivaaStille else MaterialTheme.colorScheme.outline
        Merkelapp(tekst = tekst, farge = farge)
    }
}
