/*
 * Chooses a button's icon and label from one paused flag: paused shows a play icon with the resume
 * text, otherwise a pause icon with the pause text. Invoke extends RowScope, so it runs inside a
 * row such as a button's content.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.theme.Rom

/**
 * Ikon og ledetekst for pauseknappen i [LivePanel], basert på om
 * turen er på pause.
 */
class LivePanelKnappInnhold(
    private val pauset: Boolean,
) {
    @Composable
    fun RowScope.invoke() {
        // Null description because the label beside the icon already names the action.
        Icon(
            imageVector = if (pauset) Icons.Filled.PlayArrow else Icons.Filled.Pause,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        // Rom.s spacing keeps icon and label apart.
        Spacer(Modifier.size(Rom.s))
        Text(
            text = stringResource(if (pauset) R.string.hjem_fortsett else R.string.hjem_pause),
        )
    }
}
