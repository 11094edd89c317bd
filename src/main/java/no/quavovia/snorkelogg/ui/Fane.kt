package no.quavovia.snorkelogg.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private; data class equality compares rute, navn and ikon together.
 */
private data class Fane(
    val rute: String,
    val navn: Int,
    val ikon: ImageVector
)
