/*
 * Splits the remedy list by kind into two chip rows that share one selected-id set and one view
 * model, so a tap in either row goes through the same settTiltakForNatt call. A help text from
 * natt_tiltak_hjelp closes the section whether or not the faktor row is drawn.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.theme.Rom

/** Innholdet i tiltak-seksjonen: tiltak og faktorer som hver sin chip-gruppe, og en hjelpetekst under. */
@OptIn(ExperimentalLayoutApi::class)
internal class TiltakSeksjon(
  private val alleTiltak: State<List<Remedy>>,
  private val vm: HovedViewModel,
  private val n: Night,
  private val valgteTiltak: State<Set<Long>>,
) { @Composable
operator fun ColumnScope.invoke() {
        // Tiltakene vises alltid; faktorene bare når det finnes noen.
        val tiltakene = alleTiltak.value.filter { it.kind == "tiltak" }
        // Matching is on the exact strings, so a remedy whose kind is neither «tiltak» nor
        // «faktor» appears in neither row.
        val faktorene = alleTiltak.value.filter { it.kind == "faktor" }
        // This row is drawn even when there is no tiltak remedy; it is then empty.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Rom.s), verticalArrangement = Arrangement.spacedBy(Rom.s)) {
          // with() runs the operator invoke with this FlowRow as receiver.
          with(TiltakChips(tiltakene, vm, n, valgteTiltak)) { invoke() }
        }
        if (faktorene.isNotEmpty()) {
          // This gap is drawn only when the faktor row exists, so without faktorer the help text
          // follows the first row after the single Avstand(12).
          Avstand(14)
          FlowRow(horizontalArrangement = Arrangement.spacedBy(Rom.s), verticalArrangement = Arrangement.spacedBy(Rom.s)) {
            with(FaktorChips(faktorene, vm, n, valgteTiltak)) { invoke() }
          }
        }
        Avstand(12)
        Hjelpetekst(stringResource(R.string.natt_tiltak_hjelp))
}
}
