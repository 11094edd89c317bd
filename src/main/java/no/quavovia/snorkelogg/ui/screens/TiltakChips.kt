package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel

/** Chips for tiltak av typen «tiltak». Et trykk slår valget for natta av eller på. */
internal class TiltakChips(
  private val tiltakene: List<Remedy>,
  private val vm: HovedViewModel,
  private val n: Night,
  private val valgteTiltak: State<Set<Long>>,
) { @Composable
/**
 * Declared as an operator on FlowRowScope, so it can only be called inside a FlowRow, as
 * TiltakChips(...)().
 */
operator fun FlowRowScope.invoke() {
        tiltakene.forEach { r ->
          val valgt = r.id in valgteTiltak.value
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
