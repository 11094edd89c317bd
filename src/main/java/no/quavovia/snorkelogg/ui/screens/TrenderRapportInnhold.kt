/*
 * Builds the report section body: a help text, a spacer, then a top-aligned row of two buttons.
 * Each button builds a text from the selected nights through Rapport and passes it with the
 * context to del.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.util.Rapport

@Composable
internal fun ColumnScope.TrenderRapportInnhold(
    context: Context,
    valgte: List<Night>,
    effekter: State<List<RemedyEffect>>,
) {
    Hjelpetekst(stringResource(R.string.trend_rapport_hjelp))
    Avstand(14)
    Row(horizontalArrangement = Arrangement.spacedBy(Rom.s), verticalAlignment = Alignment.Top) {
        // effekter.value is read inside the click handler, so the weekly report uses the remedy
        // effects current at tap time, not those at composition.
        Button(onClick = { del(context, Rapport.uke(context, valgte, effekter.value)) }) {
            Text(stringResource(R.string.btn_uke))
        }
        // The short report is built from the nights alone and ignores remedy effects.
        OutlinedButton(onClick = { del(context, Rapport.kort(context, valgte)) }) {
            Text(stringResource(R.string.btn_header_tekst))
        }
    }
}
