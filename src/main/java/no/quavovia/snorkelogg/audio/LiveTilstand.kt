package no.quavovia.snorkelogg.audio

/**
 * Live status fra nattlytteren.
 */
data class LiveTilstand(
    val kjorer: Boolean = false,
    val fase: Fase = Fase.AV,
    val nightId: Long = 0L,
    val startTid: Long = 0L,
    val db: Float = 0f,
    val stoygulv: Float = 0f,
    val nivaa: Int = 0,
    val episoder: Int = 0,
    val snorkeMs: Long = 0L,
    val epicMs: Long = 0L,
    val klippLagret: Int = 0,
    val puffer: Int = 0,
    val stilling: Int = -1,
    val innsovningIgjenSek: Int = 0,
    val pausetMs: Long = 0L,
    val alarmGaar: Boolean = false,
    val historikk: List<Float> = emptyList(),
    val feil: String? = null,
)
