package no.quavovia.snorkelogg.audio

/**
 * Stum-vakt: merker når mikrofonen berre leverer stumme rammer over lengre tid.
 */
class Mikrofonvakt(private val frameMs: Int, stumTerskelMs: Long = STUM_TERSKEL_MS) {

    private var stumRammer = 0
    /**
     * With 20 ms frames this is 1 000 frames. It is at least 1, so frames longer than the
     * threshold still need one silent frame.
     */
    private val grense = (stumTerskelMs / frameMs).toInt().coerceAtLeast(1)

    /** Kor lenge rammene har vore stumme sidan siste nullstilling. */
    val stumMs: Long get() = stumRammer.toLong() * frameMs

    /**
     * Ramma er stum når både db og tyngdepunkt er 0 eller lågare.
     */
    fun erStum(trekk: FrameTrekk): Boolean =
        trekk.db <= 0f && trekk.tyngdepunkt <= 0f

    /** Tel ei stum ramme. Returnerer true når terskelen er nådd. */
    fun tellStum(): Boolean {
        // The count only grows here. The caller must call nullstill() once a frame with sound
        // arrives.
        stumRammer++
        return stumRammer >= grense
    }

    fun nullstill() { stumRammer = 0 }

    companion object {
        /** Så lenge må rammene vere stumme før vakta slår ut. */
        const val STUM_TERSKEL_MS = 20_000L

        /** Ventetider mellom omstart-forsøk (ms): 2 s, så 5, 10, 20 s, deretter kvar 30 s. */
        private val VENTETRAPP = longArrayOf(2_000, 5_000, 10_000, 20_000, 30_000)

        /**
         * Attempts past the last step stay at 30 s, and negative attempts get 2 s.
         */
        fun ventetid(forsok: Int): Long = VENTETRAPP[forsok.coerceIn(0, VENTETRAPP.lastIndex)]
    }
}
