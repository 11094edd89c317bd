/*
 * Renders the icon choices as FlowRow content through a function object, so the caller can
 * remember one instance and invoke it with the row's scope. Reads and writes both go through the
 * single MutableState it is given, which keeps the highlight and the caller's icon value in step.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import no.quavovia.snorkelogg.ui.components.IkonSirkel
import no.quavovia.snorkelogg.ui.components.ikonValg

// Shows every selectable icon; tapping one stores it in the dialog's icon state.
@OptIn(ExperimentalLayoutApi::class)
internal class TiltakIkonvelger(
    private val ikonState: MutableState<String>,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: FlowRowScope,
    ) {
        // One clickable column per entry in ikonValg, in list order.
        ikonValg.forEach { ikon ->
            val velg = remember(ikon) { { ikonState.value = ikon } }
            // clickable comes before padding, so the 2.dp padding counts as part of the tap area.
            Column(modifier = Modifier.clickable(onClick = velg).padding(2.dp)) {
                // Highlighted only when the stored string equals this icon.
                IkonSirkel(ikon, ikonState.value == ikon, 38)
            }
        }
    }
}
