package no.quavovia.snorkelogg.util

/** Et sammenhengende tidsvindu med score og maks dB. */
data class Verstevindu(
    val fraMs: Long,
    val tilMs: Long,
    val score: Double,
    val maksDb: Float
)
