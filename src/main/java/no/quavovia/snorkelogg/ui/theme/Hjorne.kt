/*
 * Fixed corner-radius values in dp, grouped by the element they round.
 */
package no.quavovia.snorkelogg.ui.theme

import androidx.compose.ui.unit.dp

/** Hjørneradius. */
object Hjorne {
    val kort = 20.dp
    val flis = 16.dp
    val knapp = 14.dp
    val brikke = 12.dp
}
