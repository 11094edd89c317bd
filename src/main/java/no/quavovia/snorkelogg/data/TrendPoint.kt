package no.quavovia.snorkelogg.data

/**
 * Ett punkt i trenden: en verdi per natt, med [dateKey] som dato,
 * [score] som nattens score, [snorePercent] som snorkeprosent og
 * [durationMs] som varighet i millisekunder.
 */
data class TrendPoint(
    val dateKey: String,
    val score: Double,
    val snorePercent: Double,
    val durationMs: Long,
)
