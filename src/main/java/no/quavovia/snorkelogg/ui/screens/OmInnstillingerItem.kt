/*
 * Builds the settings section about the app version as a lazy-list item. Callers use it from
 * inside a LazyItemScope, because invoke is an operator extension on that scope. It hands its
 * values to two composables. The version badge goes into Seksjon's content slot, and the section
 * body, OmInnstillingerSeksjonInnhold, goes into the trailing slot. The State and MutableState
 * holders are passed on without being read here, so this item does not itself recompose when they
 * change.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.sync.Oppdatering
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Seksjon

@Suppress("FunctionNaming")
internal class OmInnstillingerItem(
    private val nyVersjon: Boolean,
    private val prefs: Prefs,
    private val context: android.content.Context,
    private val svar: State<String?>,
    private val nedlasting: State<Oppdatering.Tilstand>,
    private val kanInstallere: MutableState<Boolean>,
    private val installasjonFeilet: MutableState<Boolean>,
    private val vm: HovedViewModel,
    private val sjekker: State<Boolean>,
) {
    @Suppress("FunctionNaming")
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(
            tittel = stringResource(R.string.om_versjon),
            content = {
                OmNyVersjonMerkelapp(nyVersjon = nyVersjon)()
            },
            trailing = {
                OmInnstillingerSeksjonInnhold(
                    prefs = prefs,
                    nyVersjon = nyVersjon,
                    context = context,
                    svar = svar,
                    nedlasting = nedlasting,
                    kanInstallere = kanInstallere,
                    installasjonFeilet = installasjonFeilet,
                    vm = vm,
                    sjekker = sjekker,
                )
            },
        )
    }
}
