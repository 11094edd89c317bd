/*
 * Renders a settings section with help text, a spacer and a full-width button. A click launches
 * delEksportCsv with the view model, the context and the button title, running on the coroutine
 * scope given at construction.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjonen i datainnstillingene som deler loggen som CSV. */
class DataInnstillingerItem(
    private val skop: CoroutineScope,
    private val vm: HovedViewModel,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Seksjon(stringResource(R.string.data_ta_med)) {
            Hjelpetekst(stringResource(R.string.data_csv_hjelp))
            Avstand(14)
            // The title is resolved here during composition because stringResource is composable
            // and cannot be called from the onClick lambda, which runs outside composition.
            val tittel = stringResource(R.string.data_del_csv)
            // The handler only launches the coroutine on skop, so it returns at once while
            // delEksportCsv runs.
            Button(
                onClick = { skop.launch { delEksportCsv(vm, context, tittel) } },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.data_del_csv))
            }
        }
    }
}
