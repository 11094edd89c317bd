package no.quavovia.snorkelogg.data

/** Kilde-verdi for netter importert fra SnoreLab. */
const val KILDE_SNORELAB = "snorelab"
/**
 * Kind values that tell factors apart from remedies.
 */
const val KIND_FACTOR = "faktor"
const val KIND_REMEDY = "tiltak"
