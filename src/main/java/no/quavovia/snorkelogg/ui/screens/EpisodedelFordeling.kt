/*
 * Draws the given Nattdetaljer.Bolk list as a bar chart through Stolpegraf, using that component's
 * default colour.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import no.quavovia.snorkelogg.ui.components.Stolpegraf
import no.quavovia.snorkelogg.util.Nattdetaljer

@Composable
internal fun ColumnScope.EpisodedelFordeling(fordeling: List<Nattdetaljer.Bolk>) {
    Stolpegraf(fordeling)
}
