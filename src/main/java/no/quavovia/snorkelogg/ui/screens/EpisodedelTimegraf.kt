/*
 * Passes a per-hour list of Nattdetaljer.Timetall straight to the Timegraf component, with no
 * filtering or layout of its own.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import no.quavovia.snorkelogg.ui.components.Timegraf
import no.quavovia.snorkelogg.util.Nattdetaljer

/** Graf over episodetal per time. */
@Composable
internal fun ColumnScope.EpisodedelTimegraf(perTime: List<Nattdetaljer.Timetall>) {
    Timegraf(perTime)
}
