package no.quavovia.snorkelogg.audio

/** Et detektert lengre pustestopp i en nattøkt. */
data class PauseFunn(
    val startRamme: Int,      // ramme-indeks
    val varighetSek: Int,     // sekunder
    val gispDb: Float,        // støyen like etter stoppet (dB)
)
