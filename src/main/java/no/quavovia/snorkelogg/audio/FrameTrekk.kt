package no.quavovia.snorkelogg.audio

/** Nøkkeltrekk for én ramme. */
data class FrameTrekk(
    val db: Float, // RMS-nivå i dB over én sample-enhet, begrenset til 0–96
    val lavAndel: Float, // andel av energien mellom ca. 60 og 600 Hz
    val tyngdepunkt: Float, // spektralt tyngdepunkt i Hz
)
