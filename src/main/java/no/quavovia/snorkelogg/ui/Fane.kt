package no.quavovia.snorkelogg.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A tab of the bottom bar (AppNav); data class equality compares rute, etikett and ikon together.
 */
data class Fane(
    val rute: String,
    val etikett: Int,
    val ikon: ImageVector
)
