package no.quavovia.snorkelogg.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.sync.Oppdatering
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Innstillingsside
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Sprak

const val VILKAAR_VERSJON = 3

@Composable
fun PlussInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val prefs = model.prefs
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // value can lag while the screen is in the background.
    val sjekkerPlussTilstand = model.sjekkerPluss.collectAsStateWithLifecycle()
    val sjekkerPluss by sjekkerPlussTilstand
    // Lokal tilstand for synk-avkrysningsboksen.
    val synkPaa = remember { mutableStateOf(prefs.synkPaa) }
    // A check's answer also brings a message, so a check that ends before the next frame (where
    // sjekkerPluss is false again before it was ever drawn true) still reads the flag again.
    val melding by model.melding.collectAsStateWithLifecycle()
    val plussAktiv = remember(sjekkerPluss, melding) { prefs.plussAktiv }
    Innstillingsside(
        tittel = stringResource(R.string.pluss_tittel),
        tilbake = tilbake,
    ) {
        item { with(PlussStatusItem(plussAktiv, prefs)) { invoke() } }
        // This item exists only while Pluss is active; plussAktiv is read from prefs when the
        // screen opens and again when a check ends (sjekkerPluss is read at the top, so the whole
        // screen composes again), not collected as a flow.
        if (plussAktiv) item { with(PlussSynkItem(prefs, model, synkPaa)) { invoke() } }
        item { with(PlussHvordanItem(model, sjekkerPlussTilstand)) { invoke() } }
        item { Tekstseksjon(R.string.pluss_hva_sendes, R.string.pluss_hva_sendes_tekst) }
    }
}

@Composable
fun DataInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val netterTilstand = model.netter.collectAsStateWithLifecycle()
    val netter by netterTilstand
    // Recounted whenever netter emits; an empty list gives 0.
    val antallImportert = netter.count { it.erImportert }
    // Beregnes kun én gang for skjermen.
    val klippStorrelse = remember { model.klippStorrelse() }
    Innstillingsside(
        tittel = stringResource(R.string.data_tittel),
        tilbake = tilbake,
    ) {
        item {
            DataOmDegItem(antallImportert, klippStorrelse, model, netterTilstand)
        }
        item {
            DataInnstillingerItem(scope, model, context)(this)
        }
        item { Hjelpetekst(stringResource(R.string.data_id_hjelp)) }
        item { Tekstseksjon(R.string.data_slett_tittel, R.string.data_slett_hjelp) }
    }
}

@Composable
fun SprakInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val context = LocalContext.current
    // Seeded once from the stored language; valgt keeps that value across recompositions.
    val valgt = remember { mutableStateOf(Sprak.lagret(context)) }
    val systemTekst = stringResource(R.string.sprak_system)
    Innstillingsside(
        tittel = stringResource(R.string.sprak_tittel),
        tilbake = tilbake,
    ) {
        item { with(SprakSeksjonItem(context, systemTekst, valgt)) { invoke() } }
    }
}

@Composable
fun JussSkjerm(tilbake: () -> Unit) {
    Innstillingsside(
        tittel = stringResource(R.string.juss_tittel),
        tilbake = tilbake,
    ) {
        item { Tekstseksjon(R.string.juss_kort_tittel, R.string.juss_kort_tekst) }
        item { Tekstseksjon(R.string.juss_personvern_tittel, R.string.juss_personvern_tekst, R.string.juss_personvern_versjonssjekk) }
        item { Tekstseksjon(R.string.juss_vilkaar_tittel, R.string.juss_vilkaar_tekst) }
    }
}

@Composable
fun BetaInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val prefs = vm.prefs
    // Seeded once from prefs.betaPaa, so the switch keeps its own state while the screen is shown.
    val paa = remember { mutableStateOf(prefs.betaPaa) }
    Innstillingsside(
        tittel = stringResource(R.string.beta_tittel),
        tilbake = tilbake,
    ) {
        item { BetaTittelItem(paa, prefs) }
        item { BetaHvaSeksjon(paa) }
        item { Hjelpetekst(stringResource(R.string.beta_forbehold)) }
    }
}

@Composable
fun OmInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val context = LocalContext.current
    val prefs = model.prefs
    val oppdatering = model.oppdatering.collectAsStateWithLifecycle()
    val sjekkerOppdateringTilstand = model.sjekkerOppdatering.collectAsStateWithLifecycle()
    val sjekkerOppdatering by sjekkerOppdateringTilstand
    val nedlasting = model.nedlasting.collectAsStateWithLifecycle()
    // Read from prefs again when a check ends: sjekkerOppdatering is read here, so the whole
    // screen composes again and the version section gets the new value. The check's message is a
    // key too, since a check that ends before the next frame leaves sjekkerOppdatering unchanged.
    val harNyVersjon = remember(sjekkerOppdatering, oppdatering.value) { model.harNyVersjon }
    // Install-tillatelsen leses på nytt hver gang skjermen gjenopptas, f.eks. når brukeren
    // kommer tilbake fra systeminnstillingene.
    val installerbar = remember { mutableStateOf(Oppdatering.kanInstallere(context)) }
    val haddeVaertUtenTillatelse = remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current
    // Keyed on owner, so the observer moves to the new lifecycle if the owner changes, and
    // onDispose removes it so no observer outlives the screen.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, hendelse ->
            if (hendelse == Lifecycle.Event.ON_RESUME) installerbar.value = Oppdatering.kanInstallere(context)
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    Innstillingsside(
        tittel = stringResource(R.string.om_tittel),
        tilbake = tilbake,
    ) {
        item { with(OmInnstillingerItem(harNyVersjon, prefs, context, oppdatering, nedlasting, installerbar, haddeVaertUtenTillatelse, model, sjekkerOppdateringTilstand)) { invoke() } }
        item { Tekstseksjon(R.string.om_personvern_tittel, R.string.om_personvern_tekst) }
        item { Hjelpetekst(stringResource(R.string.om_butikk_oppdaterer)) }
        item { Hjelpetekst(stringResource(R.string.om_bunn)) }
    }
}

/** Seksjon med bare forklarende tekst: en tittel og ett eller flere avsnitt. */
@Composable
private fun Tekstseksjon(tittel: Int, vararg avsnitt: Int) {
    Seksjon(stringResource(tittel)) {
        avsnitt.forEachIndexed { i, tekst ->
            if (i > 0) Avstand(10)
            Hjelpetekst(stringResource(tekst))
        }
    }
}
