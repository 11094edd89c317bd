package no.quavovia.snorkelogg.audio

/** Hvilken fase opptaket er i. */
enum class Fase {
    /**
     * Declaration order fixes each constant's ordinal and its position in entries.
     */
    AV,
    INNSOVNING,
    MALER,
    PAUSET,
    MIKROFONTAPT,
}
