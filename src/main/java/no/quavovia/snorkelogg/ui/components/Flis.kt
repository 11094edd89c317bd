package no.quavovia.snorkelogg.ui.components

import androidx.compose.ui.graphics.Color

/**
 * En statistikkflis med etikett, verdi og valgfri farge og undertekst.
 */
data class Flis(
    val etikett: String,
    val verdi: String,
    val farge: Color? = null,
    val undertekst: String? = null,
)
