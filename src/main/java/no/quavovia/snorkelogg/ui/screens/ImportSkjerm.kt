/*
 * Screen for importing nights from a file. The user picks a document with the system picker, and
 * the chosen URI goes to the view model through lesImportfil. The screen then follows five
 * view-model flows: importAnalyse, importFeil, importJobber, importFerdig and netter. These flows
 * decide which cards appear: progress, error, findings, completion and previously imported nights.
 * The file is only written in when the user presses the import button (utforImport). Earlier
 * imports are removed only after the confirm dialog (slettImporterte), and nullstillImport clears
 * import state before each new pick and on each way out.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.ui.components.SeksjonTittel
import no.quavovia.snorkelogg.ui.theme.nivaaEpisk
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format

/**
 * Import fra en fil.
 *
 * Velger en fil og viser hva som finnes i den og hva som blir med videre.
 * De importerte nettene kan fjernes igjen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportSkjerm(vm: HovedViewModel, tilbake: () -> Unit) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED. A new value recomposes the screen, and a null analysis simply leaves out its
    // cards.
    val analyse by vm.importAnalyse.collectAsStateWithLifecycle()
    val feil by vm.importFeil.collectAsStateWithLifecycle()
    // The jobber flag chooses between the progress bar and the pick button. It also disables the
    // import button, so one flag guards both starting a new file and importing twice.
    val jobber by vm.importJobber.collectAsStateWithLifecycle()
    val ferdig by vm.importFerdig.collectAsStateWithLifecycle()
    val netter by vm.netter.collectAsStateWithLifecycle()
    // Recounted from the full list of nights on every recomposition. For example, 10 nights of
    // which 3 have erImportert set give 3. That number feeds both the removal card text and the
    // dialog title.
    val antallImporterte = netter.count { it.erImportert }
    // Controls the removal dialog. Because it uses remember and not rememberSaveable, an open
    // dialog is not restored after a configuration change.
    var visSlett by remember { mutableStateOf(false) }

    // OpenDocument hands back null when the user cancels the picker. Only a real URI reaches the
    // view model, so a cancel leaves the already-cleared state as it is.
    val velger = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri -> if (uri != null) vm.lesImportfil(uri) }

    // The back arrow in the top bar calls nullstillImport before tilbake, as the completion card's
    // close button also does. This way no analysis, error or result is left behind for the next
    // visit.
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.import_tittel)) },
                navigationIcon = {
                    IconButton(onClick = { vm.nullstillImport(); tilbake() }) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.tilbake),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
    ) { pad ->
        LazyColumn(
            Modifier.padding(pad).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The first two cards are fixed explanatory text and do not depend on any import
            // state.
            item {
                Kort {
                    Text(
                        stringResource(R.string.import_snorkelab_beskrivelse),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            item {
                Kort {
                    SeksjonTittel(stringResource(R.string.import_oppsett_tittel))
                    Text(
                        stringResource(R.string.import_oppsett_tekst),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            item {
                Kort {
                    SeksjonTittel(stringResource(R.string.import_velg_fil_tittel))
                    // While a read or import is running, the pick button is replaced by the
                    // progress bar. This stops a second file from being chosen halfway through.
                    if (jobber) {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                        Avstand(10)
                        Text(
                            stringResource(R.string.import_jobber),
                            color = tekstSvak,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        // The reset runs before the picker opens and regardless of what the user
                        // picks. Old findings or errors therefore disappear even if the picker is
                        // then cancelled.
                        Button(onClick = {
                            vm.nullstillImport()
                            // Alle filtyper kan velges
                            velger.launch(arrayOf("*/*"))
                        }) {
                            Icon(Icons.Filled.UploadFile, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(R.string.import_velg_fil_knapp))
                        }
                    }
                }
            }

            // The error card is checked on its own, apart from the analysis. If the view model
            // sets both, both cards show.
            feil?.let { melding ->
                item {
                    Kort {
                        SeksjonTittel(stringResource(R.string.import_feil_tittel))
                        Text(
                            melding,
                            color = nivaaEpisk,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }

            // One analysis produces two list items: the counts with the import action, and the
            // explanation of what is carried over.
            analyse?.let { a ->
                item {
                    Kort {
                        SeksjonTittel(stringResource(R.string.import_fant_tittel))
                        NokkelVerdi(stringResource(R.string.import_netter_i_fila), a.funnet.toString())
                        NokkelVerdi(stringResource(R.string.import_nye), a.nye.size.toString())
                        // The skipped count and the invalid count are shown only when they are
                        // above zero, so a clean file lists just found and new.
                        if (a.finnesFra > 0) {
                            NokkelVerdi(stringResource(R.string.import_hopper_over), a.finnesFra.toString())
                        }
                        if (a.ugyldige > 0) {
                            NokkelVerdi(stringResource(R.string.import_ugyldige), a.ugyldige.toString())
                        }
                        // The dates are copied into local vals so they can be smart-cast to
                        // non-null. The period row appears only when both ends exist; one missing
                        // date hides the row.
                        val fra = a.forsteDato
                        val til = a.sisteDato
                        if (fra != null && til != null) {
                            NokkelVerdi(
                                stringResource(R.string.import_periode),
                                "${Format.datoKort(fra)} – ${Format.datoKort(til)}",
                            )
                        }
                        a.enhet?.let { enhet ->
                            NokkelVerdi(stringResource(R.string.import_eksportert_fra), enhet)
                        }
                        Avstand(14)
                        // harNoe decides between the import button and the "all already exist"
                        // text. The button label is given the size of nye, so 12 new nights format
                        // the string with 12.
                        if (a.harNoe) {
                            Button(
                                onClick = { vm.utforImport() },
                                enabled = !jobber,
                            ) {
                                Text(stringResource(R.string.import_knapp, a.nye.size))
                            }
                        } else {
                            Text(
                                stringResource(R.string.import_alle_finnes),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }

                // The egen flag switches each text to its own variant. When egen is set, the
                // duplicate note is added and the score note is left out; when it is not set, the
                // opposite happens.
                item {
                    Kort {
                        SeksjonTittel(stringResource(R.string.import_hva_blir_med))
                        Text(
                            if (a.egen) stringResource(R.string.import_egen_hva_blir_med_tekst)
                            else stringResource(R.string.import_hva_blir_med_tekst),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        if (!a.egen) {
                            Avstand(10)
                            Text(
                                stringResource(R.string.import_score_tekst),
                                color = tekstSvak,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Avstand(10)
                        Text(
                            if (a.egen) stringResource(R.string.import_egen_mangler_tekst)
                            else stringResource(R.string.import_mangler_tekst),
                            color = tekstSvak,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        if (a.egen) {
                            Avstand(10)
                            Text(
                                stringResource(R.string.import_egen_dublett),
                                color = tekstSvak,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }

            // ferdig holds the count passed into the completion message. A null value means no
            // import has finished since the last reset.
            ferdig?.let { antall ->
                item {
                    Kort {
                        SeksjonTittel(stringResource(R.string.import_ferdig_tittel))
                        Text(
                            stringResource(R.string.import_ferdig_tekst, antall),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Avstand(12)
                        Button(onClick = { vm.nullstillImport(); tilbake() }) {
                            Text(stringResource(R.string.import_ferdig_lukk))
                        }
                    }
                }
            }

            // This card depends only on netter, not on the import flows. It therefore appears
            // whenever any stored night is marked as imported, even before a file is chosen.
            if (antallImporterte > 0) {
                item {
                    Kort {
                        SeksjonTittel(stringResource(R.string.import_importerte_tittel))
                        Text(
                            stringResource(R.string.import_importerte_tekst, antallImporterte),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Avstand(10)
                        Text(
                            stringResource(R.string.import_angre_tekst),
                            color = tekstSvak,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Avstand(10)
                        // The button only raises the dialog flag; nothing is removed until the
                        // user confirms.
                        OutlinedButton(onClick = { visSlett = true }) {
                            Icon(Icons.Filled.DeleteOutline, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(R.string.import_slett_knapp))
                        }
                    }
                }
            }

            item {
                Kort {
                    Text(
                        stringResource(R.string.import_kilde),
                        color = tekstSvak,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }

    // The dialog is drawn after the Scaffold so it sits over the whole screen. Dismissing or
    // cancelling just clears the flag. Confirming clears the flag first and then calls
    // slettImporterte. The title reuses antallImporterte, so it shows the count as of this
    // recomposition.
    if (visSlett) {
        AlertDialog(
            onDismissRequest = { visSlett = false },
            title = { Text(stringResource(R.string.import_slett_tittel, antallImporterte)) },
            text = { Text(stringResource(R.string.import_slett_tekst)) },
            confirmButton = {
                TextButton(onClick = {
                    visSlett = false
                    vm.slettImporterte()
                }) { Text(stringResource(R.string.import_slett_ja)) }
            },
            dismissButton = {
                TextButton(onClick = { visSlett = false }) {
                    Text(stringResource(R.string.slett_avbryt))
                }
            },
        )
    }
}
