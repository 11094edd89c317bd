/*
 * Draws a FilterChip for each tiltak remedy inside a FlowRow, checks each id against the shared
 * selected set, and routes taps to HovedViewModel.settTiltakForNatt for this night. It matches
 * FaktorChips except that the icon call gets no color argument.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.IkonFor

/** Chips for tiltak av typen «tiltak». Et trykk slår valget for natta av eller på. */
@OptIn(ExperimentalLayoutApi::class)
internal class TiltakChips(
  private val tiltakene: List<Remedy>,
  private val vm: HovedViewModel,
  private val n: Night,
  private val valgteTiltak: State<Set<Long>>,
) { @Composable
/**
 * Declared as an operator on FlowRowScope, so it can only be called inside a FlowRow, as
 * with(TiltakChips(...)) { invoke() }.
 */
operator fun FlowRowScope.invoke() {
        // The set is read during composition, so any change to valgteTiltak redraws every chip
        // here; an empty list means no chips.
        tiltakene.forEach { r ->
          val valgt = r.id in valgteTiltak.value
          // The selection shown comes only from the set: a tap on unselected id 2 calls
          // settTiltakForNatt(n.id, 2, true), and the chip turns on once the new set arrives.
          // Selected chips use secondary at 22% alpha behind secondary text.
          FilterChip(
            selected = valgt,
            onClick = { vm.settTiltakForNatt(n.id, r.id, !valgt) },
            label = { TiltakLabel(r) },
            leadingIcon = { TiltakIkon(r) },
            colors = FilterChipDefaults.filterChipColors(
              selectedContainerColor   = MaterialTheme.colorScheme.secondary.copy(alpha = 0.22f),
              selectedLabelColor       = MaterialTheme.colorScheme.secondary
            )
          )
        }
}
}

@Composable
private fun TiltakLabel(r: Remedy) {
  Text(r.name)
}

@Composable
private fun TiltakIkon(r: Remedy) {
  IkonFor(r.icon, Modifier.size(18.dp))
}
