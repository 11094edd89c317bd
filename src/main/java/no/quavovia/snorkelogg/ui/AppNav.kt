/*
 * Chooses what fills the screen from state in one shared HovedViewModel. Until the stored terms
 * version reaches VILKAAR_VERSJON, only the welcome screen is shown. After that, a full-screen
 * nightstand view is shown while it is active; otherwise a transparent Scaffold holds the bottom
 * tabs, a snackbar host and a NavHost of string routes. The model's flows and Oppvaakning.vekking
 * are collected with lifecycle awareness, so each change recomposes and re-runs this choice. The
 * system bars and the lock-screen effect are set up before the early returns, so they apply to
 * every one of these layers.
 */
package no.quavovia.snorkelogg.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.screens.AlarmInnstillinger
import no.quavovia.snorkelogg.ui.screens.DataInnstillinger
import no.quavovia.snorkelogg.ui.screens.HjemSkjerm
import no.quavovia.snorkelogg.ui.screens.KlippInnstillinger
import no.quavovia.snorkelogg.ui.screens.LydInnstillinger
import no.quavovia.snorkelogg.ui.screens.PaaminnelseInnstillinger
import no.quavovia.snorkelogg.ui.screens.PlussInnstillinger
import no.quavovia.snorkelogg.ui.screens.SprakInnstillinger
import no.quavovia.snorkelogg.ui.screens.TemaInnstillinger
import no.quavovia.snorkelogg.ui.screens.VILKAAR_VERSJON
import no.quavovia.snorkelogg.ui.screens.NattbordSkjerm
import no.quavovia.snorkelogg.ui.screens.VelkomstSkjerm
import no.quavovia.snorkelogg.ui.theme.Systemlinjer
import no.quavovia.snorkelogg.ui.theme.appBakgrunn
import no.quavovia.snorkelogg.ui.theme.erMorkDrakt
import no.quavovia.snorkelogg.util.Oppvaakning

/** Fanene i bunnlinjen. */

private val faner = listOf(
    Fane("hjem", R.string.fane_hjem, Icons.Filled.Bedtime),
    Fane("historikk", R.string.fane_historikk, Icons.Filled.CalendarMonth),
    Fane("trender", R.string.fane_trender, Icons.Filled.Insights),
    Fane("innstillinger", R.string.fane_mer, Icons.Filled.Tune),
)

/**
 * harMikrofon and beOmTilgang are passed only to the home route; every other destination gets the
 * model plus either the controller or a lambda that pops the back stack.
 */
@Composable
fun AppNav(harMikrofon: Boolean, beOmTilgang: () -> Unit) {
    // The controller is created before the early returns below, so the same instance stays
    // remembered while the welcome or nightstand screens are shown.
    val nav = rememberNavController()
    // viewModel() returns one instance per ViewModelStoreOwner, and that single instance is handed
    // to every route below, so all screens share its state.
    val model: HovedViewModel = viewModel()
    val live by model.live.collectAsStateWithLifecycle()
    // Nattbord over alt også når du har navigert bort fra hjemskjermen
    val nattbordSkjult by model.nattbordSkjult.collectAsStateWithLifecycle()
    // A running alarm always forces the nightstand. Otherwise it needs a running recording, the
    // nightstand preference on, and the user not to have hidden it. For example, kjorer = true,
    // nattbordsmodus = true and nattbordSkjult = true gives false, so the normal app is shown.
    val visNattbord = live.alarmGaar || (live.kjorer && model.prefs.nattbordsmodus && !nattbordSkjult)
    // The system bars are styled for night whenever the nightstand covers the app, even if the
    // chosen theme is light.
    val nattMørk = visNattbord || erMorkDrakt
    Systemlinjer(nattModus = nattMørk)

    // Alarm over låseskjermen
    val vekking by Oppvaakning.vekking.collectAsStateWithLifecycle()
    // The effect restarts each time vekking changes, and only positive values bring the nightstand
    // back; 0 does nothing.
    LaunchedEffect(vekking) { if (vekking > 0) model.visNattbord() }
    val ctx = LocalContext.current
    // When vekking or live.kjorer changes, onDispose first resets the show-over-lock-screen flag
    // to false and then the new value is applied. Leaving composition also resets it.
    DisposableEffect(vekking, live.kjorer) {
        // If no activity is found, the safe calls make both the setup and the reset do nothing.
        val aktivitet = ctx.finnAktivitet()
        aktivitet?.visOverLaas(
            vekking > 0 && live.kjorer && model.prefs.morgenOverLaas && model.prefs.nattbordsmodus
        )
        onDispose { aktivitet?.visOverLaas(false) }
    }

    // Godkjenn vilkårene én gang før appen brukes
    var godtatt by rememberSaveable { mutableStateOf(model.prefs.vilkaarGodtatt >= VILKAAR_VERSJON) }
    if (!godtatt) {
        // The version is written to prefs first; then the local flag triggers a recomposition that
        // passes this check.
        VelkomstSkjerm { model.prefs.vilkaarGodtatt = VILKAAR_VERSJON; godtatt = true }
        // While the terms are unaccepted, nothing below is composed, including the nightstand and
        // the snackbars.
        return
    }

    val snack = remember { SnackbarHostState() }
    val melding by model.melding.collectAsStateWithLifecycle()
    // showSnackbar suspends until the snackbar is dismissed, and only then is kvitterMelding
    // called. If melding changes earlier, the coroutine is cancelled and kvitterMelding is skipped
    // for the old message.
    LaunchedEffect(melding) {
        melding?.let { snack.showSnackbar(it); model.kvitterMelding() }
    }

    // Nattbord dekker hele appen mens opptak eller alarm går.
    if (visNattbord) {
        // Stopping makes kjorer false, and hiding sets nattbordSkjult. Either one ends a
        // recording-only nightstand, but a running alarm keeps it shown.
        NattbordSkjerm(model, avslutt = { model.stoppOpptak() }, visApp = { model.skjulNattbord() })
        // Returning here leaves the Scaffold and NavHost out of composition while the nightstand
        // is up.
        return
    }

    // This recomposes on every navigation. The route is null until the first destination is on the
    // stack, and then no tab bar shows.
    val stakk by nav.currentBackStackEntryAsState()
    val rute = stakk?.destination?.route

    // This single lambda is the back action given to every subpage that takes no controller.
    val tilbake: () -> Unit = { nav.popBackStack() }

    // The background is painted here because the Scaffold container is transparent.
    Box(Modifier.fillMaxSize().background(appBakgrunn), contentAlignment = Alignment.TopStart) {
    Scaffold(
        bottomBar = {
            // Fanene skjules i undersider (trening/nattdel/innstillinger) der "←" tar deg tilbake
            if (rute in faner.map { it.rute }) NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                faner.forEach { f ->
                    val valgt = rute == f.rute
                    NavigationBarItem(
                        selected = valgt,
                        onClick = {
                            nav.navigate(f.rute) {
                                // saveState = true stores the popped entries, but restoreState =
                                // false below means a tab switch never restores them, so each tab
                                // opens fresh.
                                popUpTo(0) { saveState = true }  // nullstill backstakken helt
                                // Tapping the tab that is already open does not push a second copy
                                // of it.
                                launchSingleTop = true
                                restoreState = false
                            }
                        },
                        icon = { Icon(f.ikon, null, Modifier.size(21.dp)) },
                        label = { Text(stringResource(f.etikett), fontSize = 11.sp) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedTextColor = MaterialTheme.colorScheme.onBackground,
                            selectedIconColor = MaterialTheme.colorScheme.onBackground,
                            indicatorColor = MaterialTheme.colorScheme.surfaceVariant,
                            unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        ),
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = Color.Transparent,
    ) { pad ->
        NavHost(nav, startDestination = "hjem", modifier = Modifier.padding(pad)) {
            // This is the start destination, and the only one that receives the microphone flag
            // and the permission callback.
            composable("hjem") { HjemSkjerm(model, harMikrofon, beOmTilgang, nav) }
            // The route functions return composable lambdas that are called at once with the back
            // stack entry; some also take the animated scope as this.
            composable("historikk") { HistorikkSkjermRoute(model, nav)(it) }
            composable("trender") { TrenderRoute(model, nav)(this, it) }
            composable("innstillinger") { InnstillingerRoute(model, nav)(this, it) }
            composable("innst-opptak") { OpptakInnstillingerRoute(model, tilbake)(this, it) }
            composable("innst-nattbord") { NattbordInnstillingerRoute(model, tilbake)(this, it) }
            composable("innst-puff") { PuffInnstillingerRoute(model, tilbake)(this, it) }
            composable("innst-lyd") { LydInnstillinger(model, tilbake) }
            composable("innst-alarm") { AlarmInnstillinger(model, tilbake) }
            composable("innst-klipp") { KlippInnstillinger(model, tilbake) }
            composable("innst-paaminnelser") { PaaminnelseInnstillinger(model, tilbake) }
            composable("innst-pluss") { PlussInnstillinger(model, tilbake) }
            composable("innst-data") { DataInnstillinger(model, tilbake) }
            composable("innst-sprak") { SprakInnstillinger(model, tilbake) }
            composable("innst-tema") { TemaInnstillinger(model, tilbake) }
            composable("innst-apne") { ApneSkjermRoute(model, tilbake)(it) }
            composable("innst-klokke") { KlokkeInnstillingerRoute(model, tilbake)(it) }
            composable("innst-beta") { BetaInnstillingerRoute(model, tilbake)(it) }
            composable("innst-juss") { JussSkjermRoute(tilbake)(it) }
            composable("innst-om") { OmInnstillingerRoute(model, tilbake)(it) }
            composable("trening") { TreningSkjermRoute(model, tilbake, nav)(it) }
            // The program segment is read as a string, for example "trening-okt/<program>".
            composable(
                "trening-okt/{program}",
                arguments = listOf(navArgument("program") { type = NavType.StringType }),
            ) { TreningOktSkjermRoute(model, nav)(it) }
            composable("tiltak") { TiltakSkjermRoute(model, tilbake)(it) }
            composable("import") { ImportSkjermRoute(model, tilbake)(it) }
            // The id is parsed as a Long, so "natt/42" gives id 42; a non-numeric segment does not
            // match this route.
            composable(
                "natt/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { NattDetaljRoute(model, tilbake, nav)(this, it) }
            // This keeps a Long night id plus a string part name, as in "natt/42/del/<del>".
            composable(
                "natt/{id}/del/{del}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType },
                    navArgument("del") { type = NavType.StringType },
                ),
            ) { NattDelRoute(nav, model, tilbake)(this, it) }
            // Both segments must be Longs, for example "natt/42/time/<start>".
            composable(
                "natt/{id}/time/{start}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType },
                    navArgument("start") { type = NavType.LongType },
                ),
            ) { NattTimeRoute(model, tilbake)(this, it) }
        }
    }
    }
}
