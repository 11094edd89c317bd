/*
 * Lists every question as a row, checked when its key is in svar; a tap builds the toggled answer
 * set and passes it to lagre, which is left to update svar.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.util.Apnerisiko

/** Spoersmaalsdelen: en rad per spoersmaal, der et trykk slaar svaret av eller paa.*/
@Composable
internal fun ColumnScope.ApneSkjermSporsmalSeksjon(
  lagre: (Set<String>) -> Unit,
  svar: MutableState<Set<String>>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(space = Rom.xs)) {
      for (s in Apnerisiko.Sporsmal.entries) {
        Sporsmalsrad(tekst = stringResource(id = s.sporsmalRes), hjelp =
            stringResource(id = s.hjelpRes), sjekket = s.nokkel in
            svar.value, onEndret = remember(lagre, s) {
            // The state is read when tapped, not when remembered, so the toggle acts on the
            // current answers.
            fun() {
              val sjekket = s.nokkel in svar.value
              val gjeldende = svar.value
              val nokkel = s.nokkel
              // Toggle rule: a present key is removed, an absent one added, so {"x"} becomes {}
              // and {} becomes {"x"}.
              lagre(if (sjekket) gjeldende - nokkel else gjeldende + nokkel)
            }
          })
      }
    }
}
