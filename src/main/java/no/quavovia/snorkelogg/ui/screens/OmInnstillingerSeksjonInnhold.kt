/*
 * Renders the update part of the settings "about" section inside the caller's column: the current
 * and latest version, the result of the last check, the download progress, and the buttons to
 * check, download and install. `prefs` and `nyVersjon` decide what is offered. The download state
 * `nedlasting` picks one of four status blocks. `kanInstallere` and `installasjonFeilet` are state
 * owned by the caller; this code only writes them in click handlers. The download button stores
 * the install permission before `vm.lastNedOppdatering()` starts, so that the `Klar` block later
 * knows whether to ask for permission or offer installation.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.sync.Oppdatering
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.ui.theme.Dim
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaEpisk
import no.quavovia.snorkelogg.util.Format

/**
 * The `State` parameters are only read, so their changes recompose this block. The two
 * `MutableState` parameters are also written from button clicks and must outlive this composable,
 * which is why the caller holds them.
 */
@Composable
internal fun ColumnScope.OmInnstillingerSeksjonInnhold(
    prefs: Prefs,
    nyVersjon: Boolean,
    context: Context,
    svar: State<String?>,
    nedlasting: State<Oppdatering.Tilstand>,
    kanInstallere: MutableState<Boolean>,
    installasjonFeilet: MutableState<Boolean>,
    vm: HovedViewModel,
    sjekker: State<Boolean>,
) {
                // The running version is a fixed text literal here, not read from `prefs`.
                NokkelVerdi(stringResource(R.string.om_denne), "2.11.0")
                // A blank `nyesteVersjon` means no latest version has been stored, and the row is
                // left out.
                if (prefs.nyesteVersjon.isNotBlank()) {
                    NokkelVerdi(stringResource(R.string.om_nyeste), prefs.nyesteVersjon)
                }
                NokkelVerdi(stringResource(R.string.om_sist_sjekket), Format.datoTid(prefs.sisteVersjonSjekk))

                Avstand(14)

                // When a new version is flagged, the ready message takes the place of the check
                // reply, so at most one of the two texts is shown.
                if (nyVersjon) {
                    Text(
                        stringResource(R.string.om_klar, prefs.nyesteVersjon),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Avstand(10)
                } else {
                    // Kun ett melding: svaret fra sjekken vises bare når det ikke finnes en ny versjon
                    val tekst = svar.value
                    if (tekst != null) {
                        Text(
                            tekst,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Avstand(14)
                    }
                }

                // ── Nedlastingsstatus ──
                val n = nedlasting.value
                // `n` is read once so that the status block and the download button further down
                // react to the same download state in one composition.
                when (n) {
                    // Fremdriftslinje: står på 0 når total ikke er kjent
                    is Oppdatering.Tilstand.Laster -> {
                        // With `hentet` = 5 000 000 and `total` = 20 000 000 the fraction is 0.25,
                        // shown as 25 %. `coerceIn` keeps the bar at 1 if more bytes arrive than
                        // `total` announced.
                        val fraksjon = if (n.total > 0)
                            (n.hentet.toFloat() / n.total).coerceIn(0f, 1f) else 0f
                        LinearProgressIndicator(
                            progress = { fraksjon },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Avstand(8)
                        // Byte counts are shown only when `total` is positive; otherwise the text
                        // gets only the percentage, which is then 0.
                        Hjelpetekst(
                            if (n.total > 0) stringResource(
                                R.string.om_laster_mb,
                                (fraksjon * 100).toInt(),
                                Format.bytes(n.hentet),
                                Format.bytes(n.total),
                            ) else stringResource(
                                R.string.om_laster, (fraksjon * 100).toInt(),
                            ),
                        )
                        Avstand(10)
                    }

                    is Oppdatering.Tilstand.Klar -> {
                        Hjelpetekst(stringResource(R.string.om_nedlastet))
                        Avstand(10)
                        // `kanInstallere` holds the value stored when the download button was
                        // pressed, so this choice depends on that earlier click.
                        if (!kanInstallere.value) {
                            // Android krever ekstra tillatelse for å starte installeringen.
                            Hjelpetekst(stringResource(R.string.om_tillatelse))
                            Avstand(8)
                            // This opens the system permission screen; it does not install
                            // anything.
                            OutlinedButton(
                                onClick = { Oppdatering.aapneTillatelse(context) },
                            ) { Text(stringResource(R.string.om_tillat)) }
                        } else {
                            // `installer` reports whether installation could be started. A false
                            // result sets `installasjonFeilet`, and the red message below appears
                            // on the next recomposition.
                            Button(
                                onClick = {
                                    val startet =
                                        Oppdatering.installer(context, n.fil)
                                    installasjonFeilet.value = !startet
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) { Text(stringResource(R.string.om_installer)) }
                            // The flag stays true until a new download clears it in the download
                            // button's handler.
                            if (installasjonFeilet.value) {
                                Avstand(8)
                                Text(
                                    stringResource(R.string.om_installer_feilet),
                                    color = nivaaEpisk,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                        Avstand(10)
                    }

                    is Oppdatering.Tilstand.Feil -> {
                        // Because this `when` is used as a value, Kotlin requires every `Grunn`
                        // case to be covered, so a new reason needs its own branch here.
                        Text(
                            when (n.grunn) {
                                Oppdatering.Grunn.SIGNATUR ->
                                    stringResource(R.string.om_feil_signatur)
                                Oppdatering.Grunn.SKRIVING ->
                                    stringResource(R.string.om_feil_skriving)
                                Oppdatering.Grunn.NETT ->
                                    stringResource(R.string.om_feil_nett)
                            },
                            color = nivaaEpisk,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Avstand(10)
                    }

                    // In the idle state no status is shown, only the buttons below.
                    Oppdatering.Tilstand.Uvirksom -> Unit
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rom.s),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The button is disabled while `sjekker` is true, which blocks a second check
                    // while one is running. The spinner takes the place of the label meanwhile.
                    OutlinedButton(
                        onClick = { vm.sjekkOppdatering() },
                        enabled = !sjekker.value,
                    ) {
                        if (sjekker.value) {
                            CircularProgressIndicator(
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(Dim.Ikon),
                            )
                        } else {
                            Text(stringResource(R.string.om_sjekk))
                        }
                    }
                    // Downloading is offered only when a new version is flagged and a download
                    // address is stored.
                    if (nyVersjon && prefs.nyesteVersjonUrl.isNotBlank()) {
                        // Selve nedlastingen skjer i appen – ikke via leseren.
                        if (n !is Oppdatering.Tilstand.Klar) {
                            // Once the file is `Klar`, this button is hidden and the install
                            // button above takes over. While `Laster`, it stays visible but
                            // disabled, so a running download cannot be started twice.
                            Button(
                                onClick = {
                                    // Sjekk tillatelsen rett før nedlastingen
                                    kanInstallere.value = Oppdatering.kanInstallere(context)
                                    // Ny nedlasting nullstiller en tidligere installasjonsfeil
                                    installasjonFeilet.value = false
                                    vm.lastNedOppdatering()
                                },
                                enabled = n !is Oppdatering.Tilstand.Laster,
                            ) {
                                // The version is put before the label when known, for example
                                // "2.12.0" plus the download text. One line with an ellipsis keeps
                                // the button from growing the row's height.
                                Text(
                                    if (prefs.nyesteVersjon.isNotBlank())
                                        "${prefs.nyesteVersjon} ${stringResource(R.string.om_nedlast)}"
                                    else stringResource(R.string.om_nedlast),
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
                Avstand(12)
                // The help text for the check button is shown in every state, after all other
                // content.
                Hjelpetekst(stringResource(R.string.om_sjekk_hjelp))
}
