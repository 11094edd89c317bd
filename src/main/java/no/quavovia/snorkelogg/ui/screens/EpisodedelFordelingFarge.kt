/*
 * Draws the same Bolk bar chart as EpisodedelFordeling, but passes the theme's nivaaer.hoy to
 * Stolpegraf as the bar colour.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import no.quavovia.snorkelogg.ui.components.Stolpegraf
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.util.Nattdetaljer

@Composable
internal fun ColumnScope.EpisodedelFordelingFarge(fordeling: List<Nattdetaljer.Bolk>) {
    Stolpegraf(fordeling, farge = nivaaer.hoy)
}
