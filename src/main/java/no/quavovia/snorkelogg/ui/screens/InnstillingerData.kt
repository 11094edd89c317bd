package no.quavovia.snorkelogg.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.sync.Oppdatering
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Innstillingsside
import no.quavovia.snorkelogg.util.Sprak

const val VILKAAR_VERSJON = 3

@Composable
fun PlussInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val prefs = model.prefs
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // value can lag while the screen is in the background.
    val sjekkerPluss by model.sjekkerPluss.collectAsStateWithLifecycle()
    // Lokal tilstand for synk-avkrysningsboksen.
    var synkPaa by remember { mutableStateOf(prefs.synkPaa) }
    val plussAktiv = prefs.plussAktiv
    Innstillingsside(
        tittel = stringResource(R.string.pluss_tittel),
        tilbake = tilbake,
    ) {
        item { PlussInnhold1(plussAktiv, prefs) }
        // This item exists only while Pluss is active; plussAktiv is read from prefs when this
        // function composes, not collected as a flow.
        if (plussAktiv) item { PlussInnhold2(prefs, model, synkPaa) }
        item { PlussInnhold3(model, sjekkerPluss) }
        item { innstillingerLambda3() }
    }
}

@Composable
fun DataInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val netter by model.netter.collectAsStateWithLifecycle()
    // Recounted whenever netter emits; an empty list gives 0.
    val antallImportert = netter.count { it.erImportert }
    // Beregnes kun én gang for skjermen.
    val klippStorrelse = remember { model.klippStorrelse() }
    Innstillingsside(
        tittel = stringResource(R.string.data_tittel),
        tilbake = tilbake,
    ) {
        item {
            DataInhold1(antallImportert, klippStorrelse, model, netter)
        }
        item {
            DataInnhold2(scope, model, context)
        }
        item { innstillingerLambda6() }
        item { innstillingerLambda8() }
    }
}

@Composable
fun SprakInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val context = LocalContext.current
    // Seeded once from the stored language; valgt keeps that value across recompositions.
    var valgt by remember { mutableStateOf(Sprak.lagret(context)) }
    val systemTekst = stringResource(R.string.sprak_system)
    Innstillingsside(
        tittel = stringResource(R.string.sprak_tittel),
        tilbake = tilbake,
    ) {
        item { SprakInnhold1(context, systemTekst, valgt) }
    }
}

@Composable
fun JussSkjerm(tilbake: () -> Unit) {
    Innstillingsside(
        tittel = stringResource(R.string.juss_tittel),
        tilbake = tilbake,
    ) {
        item { innstillingerLambda10() }
        item { innstillingerLambda12() }
        item { innstillingerLambda14() }
    }
}

@Composable
fun BetaInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val prefs = vm.prefs
    // Seeded once from prefs.betaPaa, so the switch keeps its own state while the screen is shown.
    var paa by remember { mutableStateOf(prefs.betaPaa) }
    Innstillingsside(
        tittel = stringResource(R.string.beta_tittel),
        tilbake = tilbake,
    ) {
        item { BetaInhold1(paa, prefs) }
        item { BetaInnhold2(paa) }
        item { innstillingerLambda15() }
    }
}

@Composable
fun OmInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val context = LocalContext.current
    val prefs = model.prefs
    val oppdatering by model.oppdatering.collectAsStateWithLifecycle()
    val sjekkerOppdatering by model.sjekkerOppdatering.collectAsStateWithLifecycle()
    val nedlasting by model.nedlasting.collectAsStateWithLifecycle()
    val harNyVersjon = model.harNyVersjon
    // Install-tillatelsen leses på nytt hver gang skjermen gjenopptas, f.eks. når brukeren
    // kommer tilbake fra systeminnstillingene.
    var installerbar by remember { mutableStateOf(Oppdatering.kanInstallere(context)) }
    var haddeVaertUtenTillatelse by remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current
    // Keyed on owner, so the observer moves to the new lifecycle if the owner changes, and
    // onDispose removes it so no observer outlives the screen.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, hendelse ->
            if (hendelse == Lifecycle.Event.ON_RESUME) installerbar = Oppdatering.kanInstallere(context)
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    Innstillingsside(
        tittel = stringResource(R.string.om_tittel),
        tilbake = tilbake,
    ) {
        item { OmInnhold1(harNyVersjon, prefs, context, oppdatering, nedlasting, installerbar, haddeVaertUtenTillatelse, model, sjekkerOppdatering) }
        item { innstillingerLambda19() }
        item { innstillingerLambda21() }
        item { innstillingerLambda22() }
    }
}
