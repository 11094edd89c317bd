package no.quavovia.snorkelogg.audio

/**
 * Følger bakgrunnsstøyen som 15-persentilen av nivåene i et glidende vindu,
 * glattet over tid.
 */
class StoygulvEstimator(private val vindusRammer: Int) {

    private val ring = IntArray(vindusRammer)
    private var idx = 0
    private var antall = 0
    private val histogram = IntArray(97) // dB 0..96

    /** Nåværende stoygulv i dB. */
    var gulv = 30f
        private set

    /** Er vinduet fylt nok til å stole på estimatet? */
    val klar: Boolean get() = antall >= vindusRammer / 10

    fun leggTil(db: Float) {
        val b = db.toInt().coerceIn(0, 96)
        if (antall == vindusRammer) {
            // When the window is full, ring[idx] holds the oldest value, and its bin is removed
            // before it is overwritten.
            histogram[ring[idx]]--
        } else {
            antall++
        }
        ring[idx] = b
        histogram[b]++
        idx = (idx + 1) % vindusRammer

        // Velg laveste nivå der minst 15 % av rammene i vinduet ligger på eller under.
        val krav = (antall * 0.15f).toInt().coerceAtLeast(1)
        var sum = 0
        var laveste = gulv
        for (bin in 0..96) {
            sum += histogram[bin]
            if (sum >= krav) { laveste = bin.toFloat(); break }
        }
        // Glatt estimatet mot nytt nivå.
        gulv = gulv * 0.90f + laveste * 0.10f
    }
}
