/*
 * Draws the import and data settings card inside a lazy list item as four rows in one Gruppekort,
 * separated by dividers. The import row calls aapneImport directly, while the other three rows
 * open screens by passing route keys to aapne. The list of nights is read from a Compose State
 * during invoke, so the watch-data count and the total are recomputed whenever that list changes.
 * Subtitles also depend on the import count given at construction, on the beta and Plus flags in
 * prefs, and on the view model's last-sync text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.Watch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Gruppekort
import no.quavovia.snorkelogg.ui.components.NavRad
import no.quavovia.snorkelogg.ui.components.Skillelinje
import no.quavovia.snorkelogg.ui.theme.nivaaStille

/**
 * importerte is a plain number fixed at construction, while the nights arrive as State so that
 * list changes can be observed without building a new instance.
 */
internal class InnstillingerImportGruppe(
    private val importerte: Int,
    private val aapneImport: () -> Unit,
    private val prefs: Prefs,
    private val vm: HovedViewModel,
    private val aapne: (String) -> Unit,
    private val netterTilstand: State<List<Night>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The by delegate reads netterTilstand.value during composition, which subscribes this
        // item to recomposition when a new list is set.
        val netter by netterTilstand
        scope.apply {
                    Gruppekort {
                        NavRad(
                            tittel = stringResource(R.string.mer_import),
                            undertekst = if (importerte > 0) {
                                stringResource(R.string.mer_import_gjort, importerte)
                            } else stringResource(R.string.mer_import_om),
                            ikon = Icons.Filled.Upload,
                            onClick = { aapneImport() },
                        )
                        Skillelinje()
                        NavRad(
                            tittel = stringResource(R.string.mer_pluss),
                            undertekst = if (prefs.plussAktiv) {
                                vm.sisteSynkTekst()
                            } else {
                                stringResource(R.string.pluss_ikke_aktiv)
                            },
                            ikon = Icons.Filled.CloudUpload,
                            ikonFarge = if (prefs.plussAktiv) nivaaStille else null,
                            onClick = { aapne("innst-pluss") },
                        )
                        Skillelinje()
                        NavRad(
                            tittel = stringResource(R.string.mer_klokke),
                            undertekst = if (!prefs.betaPaa) {
                                stringResource(R.string.mer_klokke_beta_av)
                            } else {
                                val antall = netter.count { it.harKlokkedata }
                                if (antall > 0) {
                                    stringResource(R.string.mer_klokke_netter, antall)
                                } else stringResource(R.string.mer_klokke_om)
                            },
                            ikon = Icons.Filled.Watch,
                            merkeTekst = stringResource(R.string.mer_beta),
                            ikonFarge = if (prefs.betaPaa && netter.any { it.harKlokkedata }) {
                                nivaaStille
                            } else null,
                            onClick = { aapne("innst-klokke") },
                        )
                        Skillelinje()
                        NavRad(
                            tittel = stringResource(R.string.mer_data),
                            undertekst = stringResource(R.string.mer_data_om, netter.size),
                            ikon = Icons.Filled.Storage,
                            onClick = { aapne("innst-data") },
                        )
                    }
        }
    }
}
