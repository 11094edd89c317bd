package no.quavovia.snorkelogg.audio

/** En oppdaget snorkeepisode. */
data class EpisodeFunn(
    val startRamme: Int,
    val sluttRamme: Int,
    val peakDb: Float,
    val peakOverGulv: Float,
    val level: Int,
)
