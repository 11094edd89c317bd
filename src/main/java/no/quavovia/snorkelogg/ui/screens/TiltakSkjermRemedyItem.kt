/*
 * Acts as the content lambda for a lazy list. Each call reads the remedy at the given index,
 * builds a click handler that writes that remedy and a true flag into two MutableState holders
 * shared with the screen, and renders TiltakRad with it.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel

// List row for a remedy; tapping it opens the edit dialog for that remedy.
public class TiltakSkjermRemedyItem(
    private val items: List<Remedy>,
    private val vm: HovedViewModel,
    private val redigerer: MutableState<Remedy?>,
    private val nyDialog: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val r = items[index]
        // Keyed on the remedy, so the handler is rebuilt only when a different remedy appears at
        // this index.
        val onClick = remember(r) {
            {
                redigerer.value = r
                nyDialog.value = true
            }
        }
        TiltakRad(
            r,
            vm,
            onClick,
        )
    }
}
