/*
 * Draws a graph of all weekdays, then a text line with each short name and its mean, separated by
 * middle dots, for only the days with nights.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Ukedagsgraf
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Statistikk

/**
 * Ukedagsmønsteret: graf over alle ukedager, og snittet for dagene som har netter
 * som tekst under grafen.
 */
data class TrendUkedagInnhold(
    val dager: List<Statistikk.Ukedag>,
) {
    @Composable
    operator fun ColumnScope.invoke() {

        Ukedagsgraf(dager)
        Avstand(10)
        // This is keyed on dager, so the filter reruns only when the list changes; days with zero
        // nights are left out of the text.
        val medData = remember(dager) { dager.filter { it.netter > 0 } }
        Hjelpetekst(medData.joinToString(" · ") { "${it.kort} ${Format.enDesimal(it.snitt)}" })
    }
}
