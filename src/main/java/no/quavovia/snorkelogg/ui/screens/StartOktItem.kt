/*
 * Wraps the start-session card content in a Kort as one lazy-list item, passing the callback, view
 * model and shared program state straight through.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.util.Snorketrening

@Composable
internal fun LazyItemScope.StartOktItem(
    startOkt: (String) -> Unit,
    vm: HovedViewModel,
    programState: MutableState<Snorketrening.Program>,
) {
    Kort { StartOktKortContent(startOkt, vm, programState) }
}
