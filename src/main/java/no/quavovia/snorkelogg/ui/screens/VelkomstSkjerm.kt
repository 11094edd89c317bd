/*
 * Shows the welcome with three info cards, a way into the full legal text and a consent checkbox
 * that unlocks the start button. Two saveable flags drive it. lesVilkaar swaps the whole screen
 * for JussSkjerm until that screen's back action clears the flag. forstaatt gates the button that
 * calls godta.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.appBakgrunn

/**
 * Velkomst og vilkår, vist til brukeren har godtatt vilkårene ([VILKAAR_VERSJON]).
 * [godta] lagrer godkjenningen; knappen virker først når «Jeg forstår» er krysset av.
 * Personvern og vilkår kan leses i sin helhet før det.
 */
@Composable
fun VelkomstSkjerm(godta: () -> Unit) {
    // Declared before the early return below, so the tick survives a trip to the legal text as
    // well as recreation.
    var forstaatt by rememberSaveable { mutableStateOf(false) }
    var lesVilkaar by rememberSaveable { mutableStateOf(false) }
    // The early return keeps the welcome content out of composition while the legal text is open.
    // JussSkjerm's back action is what clears the flag.
    if (lesVilkaar) {
        JussSkjerm(tilbake = { lesVilkaar = false })
        return
    }

    // Order matters here: the background fills behind the system bars, systemBarsPadding then
    // insets the content, and padding placed after verticalScroll scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(appBakgrunn)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(Rom.xl),
        verticalArrangement = Arrangement.spacedBy(Rom.m),
    ) {
        Avstand(24)
        Text(stringResource(R.string.velkomst_tittel), style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
        Hjelpetekst(stringResource(R.string.velkomst_undertekst))
        Avstand(8)
        Punkt(R.string.velkomst_punkt1_tittel, R.string.velkomst_punkt1_tekst)
        Punkt(R.string.velkomst_punkt2_tittel, R.string.velkomst_punkt2_tekst)
        Punkt(R.string.velkomst_punkt3_tittel, R.string.velkomst_punkt3_tekst)
        TextButton(onClick = { lesVilkaar = true }) { Text(stringResource(R.string.velkomst_les)) }
        // The whole row is the toggle target with a checkbox role. Tapping the text therefore
        // ticks the box, and accessibility services announce one checkbox.
        Row(
            Modifier.toggleable(value = forstaatt, role = Role.Checkbox, onValueChange = { forstaatt = it }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null onCheckedChange makes the box display-only, so a tap is handled once, by the
            // row.
            Checkbox(checked = forstaatt, onCheckedChange = null)
            Text(stringResource(R.string.velkomst_godta), color = MaterialTheme.colorScheme.onBackground)
        }
        Button(onClick = godta, enabled = forstaatt, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.velkomst_start))
        }
    }
}

/**
 * Both parameters are string resource ids, shown as a title and help text inside a card.
 */
@Composable
private fun Punkt(tittel: Int, tekst: Int) {
    Kort {
        Text(stringResource(tittel), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
        Hjelpetekst(stringResource(tekst))
    }
}
