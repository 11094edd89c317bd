/*
 * Outlined button that fires one test puff. It takes the state holders rather than plain ints and
 * reads intValue inside onClick, so each press uses the strength and mode picked at that moment.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Puffspiller

/** Knapp som spiller av en prøvepuff med valgt styrke og måte. */
@Composable
internal fun PuffTestKnapp(
    context: Context,
    puffspiller: Puffspiller,
    styrke: MutableIntState,
    maate: MutableIntState,
) {
    OutlinedButton(
        onClick = { testPuff(context, puffspiller, styrke.intValue, maate.intValue) },
    ) { Text(stringResource(R.string.puff_test)) }
}
