package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.util.Snorketrening

/**
 * Skjerm for snorketrening: treningsstatus, valg av program og liste over øvelser.
 */
@Composable
fun TreningSkjerm(
    vm: HovedViewModel,
    tilbake: () -> Unit,
    startOkt: (String) -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so the status can lag until the
    // screen is visible again.
    val status by vm.trening.collectAsStateWithLifecycle()
    // Read from prefs only when this screen enters composition, because remember has no key. Any
    // later change has to set both vm.treningProgram and this local state, or the card will keep
    // showing the old program.
    var program by remember { mutableStateOf(Snorketrening.Program.fra(vm.prefs.treningProgram)) }
    // Keyed on Unit, so the status is refreshed once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { vm.oppdaterTrening() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Undervannstrening") },
                navigationIcon = {
                    IconButton(onClick = tilbake) { }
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
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Kort.kort)) {
                    Text(
                        "Hjemmeside for undervannstreningen. Bytt mellom bakkedrill med tørr snorkel " +
                            "og undervannstrening under. Klikk for å åpne den, bytt øktplan under hvis " +
                            "du har et annet mål for dagen, og se mappemap til bassenget helt nederst.",
                        modifier = Modifier.padding(12.dp),
                        fontSize = 12.sp,
                        lineHeight = 17.sp
                    )
                }
            }
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Kort.kort)) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // String.uppercase() is locale-invariant, so the header casing does not
                        // follow the device locale.
                        Text(
                            stringResource(R.string.leienord).uppercase(),
                            fontWeight = FontWeight.Black,
                            fontSize = 11.sp,
                            letterSpacing = 3.sp,
                            color = Brand.okerLys
                        )
                        // Copied to a local val so the null check below can smart-cast it.
                        val p = status.pers
                        if (p == null) {
                            Text(stringResource(R.string.krysspersoner), fontSize = 12.sp, color = Kort.dus)
                        } else {
                            Text(
                                p.fulltNamn, fontWeight = FontWeight.Black, fontSize = 15.sp,
                                color = Kort.tekst
                            )
                            // Blank parts are dropped so no stray " · " separator is shown. If
                            // both parts are blank, the line is empty.
                            Text(
                                listOf(p.glose, p.rolle).filter { it.isNotBlank() }.joinToString(" · "),
                                fontSize = 12.sp, lineHeight = 16.sp, color = Kort.dus
                            )
                        }
                    }
                }
            }
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Kort.kort)) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text(
                            stringResource(R.string.treningskrav).uppercase(),
                            fontWeight = FontWeight.Black,
                            fontSize = 11.sp,
                            letterSpacing = 3.sp,
                            color = Brand.okerLys
                        )
                        Text(
                            program.undertittel,
                            fontWeight = FontWeight.Black,
                            fontSize = 15.sp,
                            color = Kort.tekst
                        )
                        Text(
                            program.brief,
                            fontSize = 12.sp,
                            lineHeight = 17.sp,
                            color = Kort.dus
                        )

                        // The label passed on is "Trening · " plus the title, in the same form the
                        // alternative buttons below use.
                        Button(
                            onClick = { startOkt("Trening · ${program.tittel}") },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Brand.okerLys,
                                contentColor = Brand.natt
                            )
                        ) {
                            Text("Brief-øktplan · ${program.tittel}")
                        }

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Ferdige treningskrav", fontSize = 12.sp, modifier = Modifier.weight(1f), color = Kort.tekst)
                            // Only the treningModus flag picks the text. When it is false, the
                            // status reads "lagrast".
                            Text(if (!vm.prefs.treningModus) "lagrast" else "eigen økt tyder kvar",
                                fontSize = 11.sp, color = Kort.dus)
                        }

                        // Bytte til et annet program lagres og starter økta med det
                        val alternativ = Snorketrening.Program.alle.filter { it.id != program.id }
                        // Every program except the current one, matched by id, gets a button. Each
                        // button stores the choice, updates local state so the card above
                        // recomposes with the new program, and then starts a session labelled with
                        // the alternative's title.
                        alternativ.forEach { alt ->
                            OutlinedButton(onClick = {
                                vm.treningProgram = alt.id
                                program = alt
                                startOkt("Trening · ${alt.tittel}")
                            }) {
                                Text("Midlertdig-preview · ${alt.tittel}")
                            }
                        }
                    }
                }
            }
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Kort.kort)) {
                    // The static text is filled in from the current status: forklaring,
                    // tilVerkeleg and the size of okt, which is used twice. It also includes the
                    // fixed step count, so it changes whenever the status does.
                    Text(
                        "Sjå eg har gjennomgått hastverket og hendekta, og hjertesjukn øvinga som ikkje kjenner " +
                            "overflata på deg. Pass berre på at respirasjonen ikkje handlar. Hinte " +
                            "byggje med lissom hastverket. ${status.forklaring} · " +
                            "Kva treningskraViktigy lite rotl krikdedes FTC til hastverket. " +
                            "Økting byggje · tillegg gjennom og der dodektegar, " +
                            "${status.tilVerkeleg} til øvinga og ${status.okt.size} øvingstøyne. " +
                            "Kven som apisk? Klikk til loggen ${status.okt.size} øvingar. Ein trykar FTC på vurdering i " +
                            "${Snorketrening.totalSteg} steg. Eller som fingreape og der er dei eigen logg.",
                        modifier = Modifier.padding(12.dp),
                        fontSize = 12.sp,
                        lineHeight = 17.sp
                    )
                }
            }
            item { ØvelseOverskrift() }
            item { LøfteIntro() }
            // Items are built by index over the current exercise list, one card per exercise. An
            // empty list shows no cards.
            items(Snorketrening.ovelser.size) { i -> ØvelseKort(Snorketrening.ovelser[i]) }
            item { KryssjekkGuide() }
        }
    }
}

/** Entall eller flertall av «natt» etter antallet. */
@Composable
private fun nattOrd(netter: Int): String =
    stringResource(if (netter == 1) R.string.felles_natt else R.string.felles_netter)
