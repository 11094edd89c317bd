/*
 * Shows a settings screen for reading sleep, SpO2 and pulse data from a watch. Sections appear
 * only as their preconditions are met: the beta flag comes first, then the data source must be
 * KLAR, then some granted access unlocks the test and fetch sections, and stored watch data
 * unlocks deletion. Access is re-checked through vm.sjekkKlokkeTilgang both when the permission
 * launcher returns and on every resume. Fetch and diagnosis share the henter flag, so neither can
 * start while the other runs. Deletion waits behind a confirmation dialog whose open state is
 * local.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Troubleshoot
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.sync.Klokkedata
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Innstillingsside
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.util.Format

/**
 * Innstillinger for klokkedata: be om tilgang, test lesingen, hent data eller slett dem igjen.
 */
@Composable
fun KlokkeInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val prefs = vm.prefs
    val netter by vm.netter.collectAsStateWithLifecycle()
    val henter by vm.henterKlokke.collectAsStateWithLifecycle()
    val tilgang by vm.klokkeTilgang.collectAsStateWithLifecycle()
    val diagnose by vm.klokkeDiagnose.collectAsStateWithLifecycle()
    // The state is read by a plain call on each recomposition rather than collected as a flow, so
    // it only changes on screen when something else triggers a recomposition.
    val tilstand = vm.klokkeTilstand()
    // The local copy is remembered across recompositions. The beta button writes both it and
    // prefs, so the screen switches to the full view in the same frame.
    var beta by remember { mutableStateOf(prefs.betaPaa) }
    var visSlett by remember { mutableStateOf(false) }
    val kontrakt = Klokkedata.tillatelsesKontrakt()
    // The callback ignores the launcher's result and asks the view model to query the access
    // again, so partial grants are picked up as well.
    val beOmTilgang = rememberLauncherForActivityResult(kontrakt) { vm.sjekkKlokkeTilgang() }
    // Sjekk tilgangen på nytt når skjermen gjenopptas, f.eks. etter tillatelsesvinduet.
    val livssyklus = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on the lifecycle object, so a new owner gets a fresh observer. onDispose
    // removes the observer so it does not outlive the screen.
    DisposableEffect(livssyklus) {
        val vokter = LifecycleEventObserver { _, hendelse ->
            if (hendelse == Lifecycle.Event.ON_RESUME) vm.sjekkKlokkeTilgang()
        }
        livssyklus.addObserver(vokter)
        onDispose { livssyklus.removeObserver(vokter) }
    }
    // The number of stored nights that carry watch data, for example 3 of 10 nights gives 3. It
    // feeds the fetch section's status text and decides whether the delete section appears.
    val medKlokkedata = netter.count { it.harKlokkedata }

    Innstillingsside(stringResource(R.string.klokke_tittel), tilbake) {
        item { Hjelpetekst(stringResource(R.string.klokke_er_innblikk)) }
        // Shows the beta prompt in place of the whole screen while beta is off.
        if (!beta) {
            item {
                Seksjon(stringResource(R.string.klokke_krever_beta), ikon = Icons.Filled.Science) {
                    Hjelpetekst(stringResource(R.string.klokke_krever_beta_om))
                    Avstand(14)
                    Button(
                        onClick = {
                            beta = true
                            prefs.betaPaa = true
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.innstillinger_beta_slå_på)) }
                }
            }
            // Returning from the builder lambda stops adding list items. With beta off, only the
            // intro text and the beta section appear.
            return@Innstillingsside
        }

        // Ingenting å tilby å slå på før datatilgangen finnes.
        if (tilstand != Klokkedata.Tilstand.KLAR) {
            item {
                // Explains why the watch data cannot be read yet. The text depends on whether the
                // data source must be updated or is missing entirely.
                Seksjon(stringResource(R.string.klokke_oppsett), ikon = Icons.Filled.Watch) {
                    Hjelpetekst(
                        stringResource(
                            if (tilstand == Klokkedata.Tilstand.MAA_OPPDATERES) R.string.klokke_hc_gammel
                            else R.string.klokke_hc_mangler,
                        ),
                    )
                }
            }
            // Returning here hides access, test, fetch, delete and the final note until the data
            // source reports KLAR.
            return@Innstillingsside
        }

        // ---- Tilgang: hva appen får lese ----
        item {
            // Nothing is granted before the first check, so tilgang may be null.
            Seksjon(
                stringResource(R.string.klokke_tilgang),
                statusTekst = stringResource(
                    when {
                        // Comparing with true treats a null tilgang as missing access. alt is
                        // checked before noe, so full access never shows as partial.
                        tilgang?.alt == true -> R.string.klokke_tilgang_gitt
                        tilgang?.noe == true -> R.string.klokke_tilgang_delvis
                        else -> R.string.klokke_tilgang_mangler
                    },
                ),
                ikon = Icons.Filled.MonitorHeart,
            ) {
                // Each row maps one permission flag to a granted or missing tag. Null again counts
                // as not granted.
                Tilgangsrad(R.string.klokke_leser_sovn, tilgang?.sovn == true)
                Tilgangsrad(R.string.klokke_leser_spo2, tilgang?.spo2 == true)
                Tilgangsrad(R.string.klokke_leser_puls, tilgang?.puls == true)
                Avstand(12)
                Hjelpetekst(stringResource(R.string.klokke_tilgang_om))
                // The button stays visible for partial access and for a null state, and disappears
                // only once every permission is granted.
                if (tilgang?.alt != true) {
                    Avstand(14)
                    Button(
                        onClick = { beOmTilgang.launch(Klokkedata.TILLATELSER) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.klokke_gi_tilgang)) }
                }
            }
        }

        // ---- Test: les rådata og vis antallet ----
        if (tilgang?.noe == true) {
            // Needs at least some granted access. The same condition also gates the fetch section
            // further down.
            item {
                Seksjon(stringResource(R.string.klokke_test_tittel), ikon = Icons.Filled.Troubleshoot) {
                    Hjelpetekst(stringResource(R.string.klokke_test_om))
                    Avstand(14)
                    // Disabled while henter is true, because the fetch button below uses the same
                    // flag.
                    OutlinedButton(
                        onClick = { vm.kjorKlokkediagnose() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !henter,
                    ) { Text(stringResource(R.string.klokke_test_knapp)) }
                    // The counts and summary appear only once the view model holds a diagnosis
                    // result.
                    diagnose?.let { d ->
                        Avstand(14)
                        NokkelVerdi(
                            stringResource(R.string.klokke_leser_sovn),
                            stringResource(R.string.klokke_test_okter, d.sovnOkter, d.sovnFaser),
                        )
                        NokkelVerdi(stringResource(R.string.klokke_leser_spo2), stringResource(R.string.klokke_test_punkter, d.spo2Punkter))
                        NokkelVerdi(stringResource(R.string.klokke_leser_puls), stringResource(R.string.klokke_test_punkter, d.pulsPunkter))
                        // The last-sleep row is skipped when the diagnosis found no sleep
                        // timestamp.
                        d.sisteSovn?.let { NokkelVerdi(stringResource(R.string.klokke_test_siste), Format.datoTid(it)) }
                        Avstand(10)
                        Hjelpetekst(
                            stringResource(
                                when {
                                    // The branches are checked in order. Example: if something was
                                    // found, sleep sessions are 2 and sleep phases are 0, the
                                    // third branch applies. The number of days from the diagnosis
                                    // is always passed as the format argument.
                                    !d.fantNoe -> R.string.klokke_test_tomt
                                    d.sovnOkter == 0 -> R.string.klokke_test_ingen_sovn
                                    d.sovnFaser == 0 -> R.string.klokke_test_ingen_faser
                                    else -> R.string.klokke_test_funn
                                },
                                d.dager,
                            ),
                        )
                    }
                }
            }
        }

        // ---- Synkronisering ----
        if (tilgang?.noe == true) {
            item {
                Seksjon(
                    stringResource(R.string.klokke_hent_tittel),
                    statusTekst = stringResource(R.string.klokke_hent_status, medKlokkedata),
                    ikon = Icons.Filled.CloudDownload,
                ) {
                    Hjelpetekst(stringResource(R.string.klokke_hent_om))
                    Avstand(14)
                    OutlinedButton(
                        onClick = { vm.hentKlokkedata() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !henter,
                    ) {
                        // While fetching, a small spinner is placed before the label and the label
                        // itself switches to the in-progress text.
                        if (henter) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = MaterialTheme.colorScheme.primary,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(Rom.s))
                        }
                        Text(stringResource(if (henter) R.string.klokke_henter else R.string.klokke_hent_knapp))
                    }
                }
            }
            // Shown as its own list item under the fetch section, and only when some access is
            // granted.
            item { Hjelpetekst(stringResource(R.string.klokke_antakelse_om)) }
        }

        // ---- Slett klokkedata ----
        if (medKlokkedata > 0) {
            // Appears only when at least one night holds watch data. After deletion the count
            // drops to zero and the section disappears.
            item {
                Seksjon(stringResource(R.string.klokke_slett_tittel), ikon = Icons.Filled.DeleteSweep) {
                    Hjelpetekst(stringResource(R.string.klokke_slett_om))
                    Avstand(14)
                    OutlinedButton(
                        onClick = { visSlett = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.klokke_slett_knapp)) }
                }
            }
        }

        // Closes the list for every user who passed the beta and KLAR checks, whatever their
        // access.
        item { Hjelpetekst(stringResource(R.string.klokke_rå_tall)) }
    }

    // The dialog sits outside the list builder, so it overlays the page and is not a list item.
    if (visSlett) {
        AlertDialog(
            onDismissRequest = { visSlett = false },
            title = { Text(stringResource(R.string.klokke_slett_tittel)) },
            text = { Text(stringResource(R.string.klokke_slett_spør)) },
            confirmButton = {
                TextButton(onClick = { visSlett = false; vm.slettKlokkedata() }) {
                    Text(stringResource(R.string.klokke_slett_ja))
                }
            },
            dismissButton = {
                TextButton(onClick = { visSlett = false }) { Text(stringResource(R.string.avbryt)) }
            },
        )
    }
}

@Composable
private fun Tilgangsrad(tittelId: Int, gitt: Boolean) {
    // nivaaer is read once into a local value. Its stille color marks granted access and its hoy
    // color marks missing access.
    val palett = nivaaer
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the title take the remaining width, which pushes the tag to the right
        // edge.
        Text(
            stringResource(tittelId),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        Merkelapp(
            stringResource(if (gitt) R.string.klokke_tilgang_gitt else R.string.klokke_tilgang_mangler),
            if (gitt) palett.stille else palett.hoy,
        )
    }
}
