/*
 * Shows a questionnaire whose answers live in one set of question keys, loaded from prefs once and
 * written back by `oppdater`. On every recomposition the set becomes a map over all
 * `Apnerisiko.Sporsmal` entries, which yields a score, a level and the level's colour. The child
 * items get the `MutableState` itself, so a change from any of them recomposes the score header.
 * Reset empties the set on screen and hands the rest to `vm.nullstillApne`. `Sporsmalsrad` draws
 * one tappable yes/no row.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Innstillingsside
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Apnerisiko

/**
 * Risikoskjema: bruker besvarer sporsmal, poengsummen og nivaaet vises live, og
 * forslag ut fra registrerte netter kan krysses av med ett trykk. Svarene lagres
 * kommaseparert i prefs.
 */
@Composable
fun ApneSkjerm(vm: HovedViewModel, tilbake: () -> Unit) {
    val kontekst = LocalContext.current
    val scope = rememberCoroutineScope()
    val netter by vm.netter.collectAsStateWithLifecycle()
    val prefs = vm.prefs
    // Blank pieces are dropped, so an empty stored string gives an empty set and "a,,b" gives {a,
    // b}. With no `remember` key this runs only when the screen enters composition, so later
    // outside writes to `apneSvar` are not picked up.
    val svarTilstand = remember { mutableStateOf(prefs.apneSvar.split(",").filter { it.isNotBlank() }.toSet()) }
    var svar by svarTilstand

    // Keyed on `prefs`, so the lambda is rebuilt only if the view model hands out another prefs
    // object. Each call replaces the whole set, stores it joined by commas in the set's iteration
    // order, and stamps `apneUtfylt` with the current time.
    val oppdater = remember(prefs) {
        { nytt: Set<String> ->
            svar = nytt
            prefs.apneSvar = nytt.joinToString(",")
            prefs.apneUtfylt = System.currentTimeMillis()
        }
    }

    // The map holds exactly one entry per question, so a stored key that matches no question never
    // reaches `poeng`. For example, svar = {a, x} with questions a and b gives {a=true, b=false}.
    val svarMap = Apnerisiko.Sporsmal.entries.associate { it.nokkel to (it.nokkel in svar) }
    val poeng = Apnerisiko.poeng(svarMap)
    val nivaa = Apnerisiko.nivaa(poeng)
    // The `when` covers all three levels and is used as a value, so adding a level to `Nivaa` will
    // not compile until a colour is chosen here.
    val nivaaFarge = when (nivaa) {
        Apnerisiko.Nivaa.LAV -> nivaaer.stille
        Apnerisiko.Nivaa.MIDDELS -> nivaaer.hoy
        Apnerisiko.Nivaa.HOY -> nivaaer.episk
    }

    // Forslag ut fra registrerte netter; beregnes pa nytt nar nettene endres.
    val anbefalinger = remember(netter) { listOfNotNull(Apnerisiko.forslagSnorking(netter)) }

    val tittel = stringResource(R.string.apne_tittel)
    Innstillingsside(tittel, tilbake) {
        item { SeksjonOver(R.string.apne_over) }

        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = Rom.s),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    stringResource(nivaa.etikettRes),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = nivaaFarge
                )
                Text(
                    stringResource(R.string.apne_poeng, poeng),
                    style = MaterialTheme.typography.bodyMedium,
                    color = tekstSvak
                )
            }
        }

        // Forslagene, spørsmålene og delingen deler samme svar-tilstand og lagres via oppdater.
        if (anbefalinger.isNotEmpty()) {
            // Only added when `forslagSnorking` returned a suggestion; `listOfNotNull` turns a
            // null result into an empty list.
            item { ApneSkjermMaaltItem(anbefalinger, oppdater, svarTilstand) }
        }

        // A new `ApneSkjermSporsmalItem` is built each time this item recomposes, and its
        // `invoke()` is called with it as the receiver.
        item { with(ApneSkjermSporsmalItem(oppdater, svarTilstand)) { invoke() } }

        // Unlike the other two items, the share item gets the coroutine scope, view model and
        // context instead of `oppdater`.
        item { with(ApneSkjermDelItem(scope, vm, kontekst, svarTilstand)) { invoke() } }

        item {
            DeleteKnapp(R.string.apne_nullstill) {
                // `svar` is cleared before the suspend call, so the empty form shows at once. This
                // path skips `oppdater`, so neither `apneSvar` nor `apneUtfylt` is written here.
                scope.launch {
                    svar = emptySet()
                    vm.nullstillApne(kontekst)
                }
            }
        }

        item { SeksjonUnder(R.string.apne_under) }
    }
}

/** Intro over skjemaet. */
@Composable
private fun SeksjonOver(tekst: Int) {
    Text(
        stringResource(tekst),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.padding(horizontal = Rom.xs),
    )
}

/** Forbeholdet nederst på skjemaet. */
@Composable
private fun SeksjonUnder(tekst: Int) {
    Text(
        stringResource(tekst),
        style = MaterialTheme.typography.bodySmall,
        color = tekstSvak,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = Rom.s),
    )
}

/** Knapp som nullstiller noe, i feilfargen. */
@Composable
private fun DeleteKnapp(tekst: Int, onClick: () -> Unit) {
    // Only the label uses the error colour; the outline keeps the default button style.
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(tekst), color = MaterialTheme.colorScheme.error)
    }
}

/**
 * Draws a question as a full-width row: tapping anywhere calls `onEndret`, which takes no
 * argument, so the caller decides how the answer flips. `clip` comes before `clickable`, so the
 * touch ripple follows the rounded corners.
 */
@Composable
internal fun Sporsmalsrad(tekst: String, hjelp: String, sjekket: Boolean, onEndret: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Hjorne.brikke))
            .clickable(onClick = onEndret)
            .padding(horizontal = Rom.xs, vertical = Rom.s),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (sjekket) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            if (sjekket) {
                // The icon has no content description; the row's yes/no label shows the same state
                // as text.
                Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(15.dp),
                    tint = MaterialTheme.colorScheme.onPrimary)
            }
        }

        Spacer(Modifier.width(Rom.m))

        // `weight(1f)` takes all width left after the box, spacer and label, so long help text
        // wraps instead of pushing the label out.
        Column(modifier = Modifier.weight(1f)) {
            Text(tekst, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Text(hjelp, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
        }

        // The fixed 34 dp width keeps the yes/no labels lined up in one column across rows,
        // whatever the translated word length.
        Text(
            stringResource(if (sjekket) R.string.felles_ja else R.string.felles_nei),
            color = if (sjekket) MaterialTheme.colorScheme.primary else tekstSvak,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.width(34.dp)
        )
    }
}
