/*
 * Adds a share card to a lazy list. A click launches a coroutine in the given scope, asks the view
 * model for a text summary of the current answer set and sends it through the system share chooser
 * as plain text. The answers come from the MutableState passed in, so changes written to that
 * state elsewhere are picked up on the next click.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.theme.Rom

/** «Del». Sender en oppsummering av svarene via systemets
 * deledialog, der brukeren velger mottaker. */
internal class ApneSkjermDelItem(
    private val skop: CoroutineScope,
    private val vm: HovedViewModel,
    private val ctx: Context,
    private val svar: MutableState<Set<String>>,
) {
    /**
     * invoke is declared as an extension on LazyItemScope, so it runs inside an item block, for
     * example with(item) { invoke() }.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Kort holds the title, the help text and the button in one card.
        Kort {
            Text(
                stringResource(R.string.apne_del_tittel),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Avstand(6)
            Hjelpetekst(stringResource(R.string.apne_del_om))
            Avstand(12)
            // stringResource only works during composition, so the label is resolved here. It is
            // reused as the share subject, the chooser title and the button text.
            val triggerLabel = stringResource(R.string.apne_del_knapp)
            // The button fills the card's width. Each click starts a new coroutine, so repeated
            // taps each open a chooser.
            OutlinedButton(
                onClick = {
                    skop.launch {
                        // The answers are read when the coroutine runs, so the summary uses the
                        // selection at click time, not at composition.
                        val tekst = vm.apneOppsummering(svar.value)
                        // The text/plain type limits the chooser to apps that accept plain text.
                        // The subject and the body are both filled.
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, triggerLabel)
                            putExtra(Intent.EXTRA_TEXT, tekst)
                        }
                        // Wrapping in a chooser shows the system picker every time instead of a
                        // remembered default app.
                        ctx.startActivity(Intent.createChooser(send, triggerLabel))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Null description, since the text beside the icon already names the action.
                Icon(Icons.Filled.Share, null, Modifier.size(18.dp))
                // Rom.s separates the 18 dp icon from the label.
                Spacer(Modifier.width(Rom.s))
                Text(triggerLabel)
            }
        }
    }
}
