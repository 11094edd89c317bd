/*
 * Renders the label for the Pluss check action inside a Row. It shows pluss_sjekker while sjekker
 * is true and pluss_sjekk otherwise. Because sjekker.value is read during composition, the label
 * updates whenever that state changes.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R

@Suppress("FunctionNaming")
internal class PlussSjekkerTekst(private val sjekker: State<Boolean>) {
    @Suppress("FunctionNaming")
    @Composable
    fun RowScope.invoke() {
        Text(
            text =
                stringResource(
                    if (sjekker.value) {
                        R.string.pluss_sjekker
                    } else {
                        R.string.pluss_sjekk
                    },
                ),
        )
    }
}
