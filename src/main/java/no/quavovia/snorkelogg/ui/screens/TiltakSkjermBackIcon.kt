/*
 * Turns a back-navigation callback into a composable function object that can fill any slot
 * expecting a composable taking no arguments.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TiltakSkjermBackIcon(
    private val tilbake: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon has a null contentDescription, so screen readers get no label for this button.
        IconButton(onClick = tilbake, content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) })
    }
}
