/*
 * Draws the on/off chip in a section header. Both the text and the colour follow paa.value: true
 * gives felles_paa in nivaaStille, false gives felles_av in the theme's outline colour.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.theme.nivaaStille

/** "På"/"Av"-brikken som ligger i Seksjon-headeren. */
@Composable
fun BetaMerkelapp(paa: MutableState<Boolean>) {
    Merkelapp(
        tekst = stringResource(if (paa.value) R.string.felles_paa else R.string.felles_av),
        farge = if (paa.value) nivaaStille else MaterialTheme.colorScheme.outline,
    )
}
