/*
 * Shows one row per measured suggestion, with the matching question's text, a line saying whether
 * the measurements point to yes or no together with the night count, and a button that applies the
 * suggestion. The button reads the current answer set from svar and hands a new set to lagre, so
 * svar itself changes only if the caller's lagre updates it. The list is followed by spacing and a
 * fixed help text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Apnerisiko

/** Maalt-delen: ett forslag per spoersmaal fra maalingene, med knapp som legger forslaget inn i svarene.*/
@Composable
internal fun LazyItemScope.ApneSkjermMaaltItem(
  forslagListe: List<Apnerisiko.Forslag>,
  lagre: (Set<String>) -> Unit,
  svar: MutableState<Set<String>>,
) {
    Seksjon(tittel = stringResource(id = R.string.apne_maalt_tittel), ikon = Icons.Filled.Lightbulb,
        undertittel = stringResource(id = R.string.apne_maalt_om),
        content = {
          for (forslag in forslagListe) {
            // first throws NoSuchElementException when no question has this suggestion's key, so
            // every forslag.nokkel must match a Sporsmal entry.
            val sporsmal = Apnerisiko.Sporsmal.entries.first { it.nokkel == forslag.nokkel }
            Row(
              modifier = Modifier.fillMaxWidth().padding(vertical = Rom.xs),
              verticalAlignment = Alignment.CenterVertically,
            ) {
              // Weight 1f gives the text column all width left over after the button, which keeps
              // the button at the row's end.
              Column(modifier = Modifier.weight(weight = 1f)) {
                Text(text = stringResource(id = sporsmal.sporsmalRes), style =
                    MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                // forslag.netter is the format argument for whichever of the two strings is
                // chosen.
                Text(text = stringResource(id =
                    if (forslag.ja) R.string.apne_maalt_ja else R.string.apne_maalt_nei,
                    forslag.netter), style = MaterialTheme.typography.bodySmall, color = tekstSvak)
              }
              // Ja legger noekkelen til i svarene, nei fjerner den
              TextButton(onClick = remember(lagre, forslag) {
                  // The remembered lambda reads svar.value only when clicked, so it uses the
                  // answers as they are then rather than when it was created.
                  fun() {
                      val gjeldende = svar.value
                      val nokkel = forslag.nokkel
                      // Set plus and minus return new sets, for example {"a"} + "b" gives
                      // {"a","b"}, and adding a key already present or removing an absent one
                      // leaves the contents unchanged, so repeated taps are harmless.
                      lagre(if (forslag.ja) gjeldende + nokkel else gjeldende - nokkel)
                  }
                }, content = { Text(text = stringResource(id = R.string.apne_bruk_forslag)) })
            }
          }
          Avstand(dp = 12)
          Hjelpetekst(tekst = stringResource(id = R.string.apne_ikke_observert))
        })
}
