/*
 * Shows the snorkel-training screen: a status summary, the program choice, effect information and
 * an expandable card for each exercise in Snorketrening.ovelser, followed by caveats at the end.
 * TreningSkjerm collects vm.trening as state and asks the view model for a refresh once, when the
 * screen enters composition. It holds the selected program in remembered state and passes that
 * state object down with startOkt, so the start item reads and changes the same value. The private
 * composables below each build one section of the list. nattOrd is internal and picks the singular
 * or plural word for nights.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Treningsstatus
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.components.SeksjonTittel
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.components.Utvidbar
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Snorketrening

/**
 * Skjerm for snorketrening: treningsstatus, valg av program og liste over øvelser.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TreningSkjerm(
    vm: HovedViewModel,
    tilbake: () -> Unit,
    startOkt: (String) -> Unit
) {
    // Collection pauses while the lifecycle is below started. The whole State object is handed to
    // EffektItem, while the status card reads only its current value.
    val status = vm.trening.collectAsStateWithLifecycle()
    // Read from prefs only when this screen enters composition, because remember has no key. The
    // program chips write both the prefs and this state.
    val program = remember { mutableStateOf(Snorketrening.Program.fra(vm.prefs.treningProgram)) }
    // The Unit key runs the refresh once per entry into composition, not on each recomposition.
    // Until the flow emits, the screen shows whatever vm.trening already held.
    LaunchedEffect(Unit) { vm.oppdaterTrening() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tren_tittel)) },
                navigationIcon = {
                    IconButton(onClick = tilbake) {
                        // The content description gives screen readers a label for the back
                        // button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.felles_tilbake))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        containerColor = Color.Transparent
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .padding(pad)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item { Kort { StatusInnhold(status.value) } }
            // The MutableState is passed itself, not its value, so that a selection made in this
            // item updates the state remembered above.
            item { StartOktItem(startOkt, vm, program) }
            item { EffektItem(status) }
            item { ØvelseOverskrift() }
            item { HvorforTrene() }
            // Items are built by index over the exercise list, one card per exercise.
            items(Snorketrening.ovelser.size) { i -> ØvelseKort(Snorketrening.ovelser[i]) }
            item { Forbehold() }
        }
    }
}

/** Trent i dag eller ikke, og tellerne. Null før statusen er hentet første gang. */
@Composable
private fun StatusInnhold(s: Treningsstatus?) {
    // A null status compares as not true, so the title reads "not trained" until the first status
    // arrives.
    SeksjonTittel(
        stringResource(if (s?.gjortIDag == true) R.string.tren_trent_idag else R.string.tren_ikke_trent)
    )
    // A null status and a status with zero sessions both show the help text, so a new user never
    // sees a row of zero tiles.
    if (s == null || s.okterTotalt == 0) {
        Hjelpetekst(stringResource(R.string.tren_ingen_okter))
    } else {
        // There are four tiles in fixed order: streak in days, sessions in the last week, total
        // sessions and total minutes. Each number is shown with plain toString, without any
        // formatting.
        Statruter(
            listOf(
                Flis(stringResource(R.string.tren_flis_rekke), s.dagerPaaRad.toString()),
                Flis(stringResource(R.string.tren_flis_uke), s.okterSisteUke.toString()),
                Flis(stringResource(R.string.tren_flis_totalt), s.okterTotalt.toString()),
                Flis(stringResource(R.string.tren_flis_minutter), s.minutterTotalt.toString()),
            )
        )
    }
}

/** Overskriften over øvelsene. */
@Composable
private fun ØvelseOverskrift() {
    SeksjonTittel(stringResource(R.string.tren_ovelsene))
    Hjelpetekst(stringResource(R.string.tren_ovelsene_hjelp))
}

/** Hvorfor trene: kort forklaring før øvelsene. */
@Composable
private fun HvorforTrene() {
    Kort {
        SeksjonTittel(stringResource(R.string.tren_hvorfor_tittel))
        Text(
            stringResource(R.string.tren_hvorfor_tekst),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Én øvelse: navn og omfang, og utfoldet hva du gjør og hvorfor. */
@Composable
private fun ØvelseKort(o: Snorketrening.Ovelse) {
    Utvidbar(
        tittel = stringResource(o.navnRes),
        sammendrag = "${stringResource(o.gruppe.navnRes)} · ${o.repetisjoner} × ${o.sekunderPerRep} s",
    ) {
        // The text below shows only when the card is unfolded: what to do, then a muted label and
        // the reason.
        Text(stringResource(o.hvaRes), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        Avstand(8)
        Text(stringResource(R.string.tren_ovelse_om), style = MaterialTheme.typography.labelMedium, color = tekstSvak)
        Text(stringResource(o.hvorforRes), style = MaterialTheme.typography.bodySmall, color = tekstSvak)
    }
}

/** Forbehold nederst: stopp ved smerte, og gi det tid. */
@Composable
private fun Forbehold() {
    Hjelpetekst(stringResource(R.string.tren_forsiktig))
    Avstand(4)
    Hjelpetekst(stringResource(R.string.tren_taalmod))
    // This last spacer leaves 16 dp of room below the final hint, at the end of the list.
    Avstand(16)
}

/** Entall eller flertall av «natt» etter antallet. */
@Composable
internal fun nattOrd(netter: Int): String =
    stringResource(if (netter == 1) R.string.felles_natt else R.string.felles_netter)
