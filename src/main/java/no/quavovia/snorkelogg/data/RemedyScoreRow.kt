package no.quavovia.snorkelogg.data

/** Et tiltak sammen med snorkescoren til én natt det er koblet til. */
data class RemedyScoreRow(
    val id: Long,
    val name: String,
    val kind: String,
    val icon: String,
    val builtIn: Boolean,
    val active: Boolean,
    val sortOrder: Int,
    val note: String?,
    val score: Double
)
