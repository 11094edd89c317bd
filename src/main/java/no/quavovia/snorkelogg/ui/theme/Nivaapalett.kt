package no.quavovia.snorkelogg.ui.theme

import androidx.compose.ui.graphics.Color

/** De fire nivåfargene, fra stille til episk. */
data class Nivaapalett(
    val stille: Color,
    val lett: Color,
    val hoy: Color,
    val episk: Color
) {
    /** Farge for nivå 1..3; alle andre verdier gir stille. */
    fun forNivaa(nivaa: Int): Color = when (nivaa) {
        3 -> episk
        2 -> hoy
        1 -> lett
        else -> stille
    }

    /** Farge for økt-score: under 10, 25 og 50 gir stille, lett og høy; resten episk. */
    fun forScore(score: Double): Color = when {
        // Each bound is exclusive: exactly 10 gives lett, 25 gives hoy and 50 gives episk. NaN
        // fails every test and gets episk.
        score < 10 -> stille
        score < 25 -> lett
        score < 50 -> hoy
        else -> episk
    }
}
