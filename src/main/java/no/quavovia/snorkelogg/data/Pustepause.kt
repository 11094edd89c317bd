package no.quavovia.snorkelogg.data

/** Én registrert pustepause. */
data class Pustepause(
    val id: Long = 0L,
    val nightId: Long,
    /** Start i sekunder fra øktens begynnelse. */
    val startSec: Int,
    /** Pausens varighet i sekunder. */
    val varighetSek: Int,
    /** Lydnivå i dB for gispet. */
    val gispDb: Float,
    /** Laveste oksygenmetning under pausen. */
    val spo2Min: Int? = null,
)
