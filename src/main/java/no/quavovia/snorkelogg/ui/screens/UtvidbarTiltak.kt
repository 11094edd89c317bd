/*
 * Builds the collapsed summary for the night's remedies and hands TiltakSeksjon to Utvidbar as its
 * content, with the Science icon and the selected count shown on the right.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Science
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Utvidbar

/** Utvidbar boks for nattas tiltak: navnene på de valgte som sammendrag, antallet som pille. */
internal class UtvidbarTiltak(
  private val valgteTiltak: State<Set<Long>>,
  private val alleTiltak: State<List<Remedy>>,
  private val vm: HovedViewModel,
  private val n: Night,
) { @Composable
operator fun LazyItemScope.invoke() {
  val overskrift = stringResource(R.string.natt_tiltak_tittel)
  val ikon: ImageVector = Icons.Filled.Science
  // The names follow alleTiltak order, not the set: ids {3, 7} with list [7 «A», 3 «B»] give «A,
  // B». An id missing from the list adds no name.
  val verdi = if (valgteTiltak.value.isEmpty()) stringResource(R.string.natt_tiltak_ingen)
    else alleTiltak.value.filter { it.id in valgteTiltak.value }.joinToString(", ") { it.name }
  val count = valgteTiltak.value.size
  // The pill counts the set itself, and zero gives null, so no pill is passed.
  val pill = if (count > 0) "$count" else null
  Utvidbar(overskrift, verdi = verdi, ikon = ikon, sammendragHoyre = pill) {
    with(TiltakSeksjon(alleTiltak, vm, n, valgteTiltak)) { invoke() }
  }
}
}
