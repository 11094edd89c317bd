/*
 * Builds one settings group as five navigation rows, separated by dividers, emitted into a column
 * supplied by the caller. Each row opens its own screen by passing a fixed route key to the aapne
 * callback. Row subtitles, icons and tints are read fresh from prefs, the saved language and the
 * view model each time invoke runs, so the class keeps no state of its own.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.NavRad
import no.quavovia.snorkelogg.ui.components.Skillelinje
import no.quavovia.snorkelogg.ui.theme.Tema
import no.quavovia.snorkelogg.ui.theme.aksent
import no.quavovia.snorkelogg.util.Sprak

/**
 * Holds only the constructor dependencies; invoke must be called from composable code because it
 * emits composables into the given ColumnScope.
 */
internal class InnstillingerAppGruppeInnhold(
    private val prefs: Prefs,
    private val aapne: (String) -> Unit,
    private val vm: HovedViewModel,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // apply runs the rows with the caller's ColumnScope as receiver, so they appear in that
        // column in the order written.
        scope.apply {
                    NavRad(
                        tittel = stringResource(R.string.mer_tema),
                        undertekst = stringResource(Tema.fra(prefs.tema).navnRes),
                        ikon = Icons.Filled.Palette,
                        onClick = { aapne("innst-tema") },
                    )
                    Skillelinje()
                    NavRad(
                        tittel = stringResource(R.string.mer_sprak),
                        undertekst = Sprak.navn(
                            Sprak.lagret(LocalContext.current),
                            stringResource(R.string.sprak_system),
                        ),
                        ikon = Icons.Filled.Language,
                        onClick = { aapne("innst-sprak") },
                    )
                    Skillelinje()
                    NavRad(
                        tittel = stringResource(R.string.beta_tittel),
                        undertekst = if (prefs.betaPaa) {
                            stringResource(R.string.mer_beta_paa)
                        } else stringResource(R.string.mer_beta_av),
                        ikon = Icons.Filled.Science,
                        ikonFarge = if (prefs.betaPaa) {
                            aksent
                        } else null,
                        onClick = { aapne("innst-beta") },
                    )
                    Skillelinje()
                    NavRad(
                        tittel = stringResource(R.string.mer_juss),
                        undertekst = stringResource(R.string.mer_juss_om),
                        ikon = Icons.Filled.Shield,
                        onClick = { aapne("innst-juss") },
                    )
                    Skillelinje()
                    NavRad(
                        tittel = stringResource(R.string.mer_om),
                        undertekst = if (vm.harNyVersjon) {
                            stringResource(R.string.mer_om_ny, prefs.nyesteVersjon)
                        } else stringResource(R.string.mer_om_versjon, "2.11.0"),
                        ikon = if (vm.harNyVersjon) {
                            Icons.Filled.SystemUpdate
                        } else Icons.Filled.Info,
                        ikonFarge = if (vm.harNyVersjon) {
                            aksent
                        } else null,
                        onClick = { aapne("innst-om") },
                    )
        }
    }
}
