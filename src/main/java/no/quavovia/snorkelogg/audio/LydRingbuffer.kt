package no.quavovia.snorkelogg.audio

/**
 * Sirkulær PCM-buffer som alltid holder de siste [kapasitet] samples.
 */
class LydRingbuffer(private val kapasitet: Int) {
    private val buffer = ShortArray(kapasitet)
    /** Totalt antall samples skrevet siden tidenes morgen (teller monotont, vrapper ikke). */
    var totaltSkrevet = 0L
        private set
    private var skrivePos = 0

    /**
     * If lengde exceeds kapasitet, the loop wraps and overwrites itself, so only the last
     * kapasitet samples stay; totaltSkrevet still grows by the full lengde.
     */
    fun skriv(data: ShortArray, lengde: Int) {
        var src = 0
        var resterende = lengde
        while (resterende > 0) {
            val tilEnd = kapasitet - skrivePos
            val kopier = minOf(resterende, tilEnd)
            System.arraycopy(data, src, buffer, skrivePos, kopier)
            skrivePos = (skrivePos + kopier) % kapasitet
            src += kopier
            resterende -= kopier
        }
        totaltSkrevet += lengde
    }

    /**
     * Hent en PCM-bit mellom absolutte sample-indekser [fraAbs, tilAbs).
     * Returnerer null hvis antall er ugyldig eller intervallet helt eller delvis er ute av ringbufferet.
     */
    fun hent(fraAbs: Long, antall: Int): ShortArray? {
        if (antall <= 0 || antall > kapasitet) return null
        val tilAbs = fraAbs + antall
        // Only the last kapasitet samples are held: with kapasitet 100 and totaltSkrevet 250,
        // indices 150 until 250 can be read.
        val tidligsteTilgjengelige = totaltSkrevet - kapasitet
        if (fraAbs < tidligsteTilgjengelige || tilAbs > totaltSkrevet) return null

        val res = ShortArray(antall)
        // Les fra posisjonen til fraAbs i bufferet, og fortsett fra start når slutten nås.
        // Double modulo keeps the slot non-negative, since fraAbs may be negative while the buffer
        // is not yet full.
        var plass = ((fraAbs % kapasitet) + kapasitet) % kapasitet
        var srcPos = plass.toInt()
        var dst = 0
        while (dst < antall) {
            val tilEnd = kapasitet - srcPos
            val kopier = minOf(antall - dst, tilEnd)
            System.arraycopy(buffer, srcPos, res, dst, kopier)
            srcPos = (srcPos + kopier) % kapasitet
            dst += kopier
        }
        return res
    }
}
