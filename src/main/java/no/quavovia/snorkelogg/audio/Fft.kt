/*
 * Runs an in-place forward radix-2 FFT over paired real and imaginary arrays. It first reorders
 * the arrays by bit reversal, then runs butterfly passes whose span doubles from 2 to n. Both
 * arrays must have the same power-of-two length, and the output is unscaled.
 */
package no.quavovia.snorkelogg.audio

import kotlin.math.cos
import kotlin.math.sin

/**
 * Liten iterativ Cooley-Tukey-FFT. Lengden må være en toerpotens.
 * Regner på plass i de gitte bufferne.
 */
object Fft {

    fun transform(re: FloatArray, im: FloatArray) {
        val n = re.size
        if (n <= 1) return

        // bit-reversering
        var j = 0
        // j holds the bit reversal of i and is advanced by adding one from the top bit down.
        // Swapping only when i < j moves each pair once; for example, n = 8 swaps 1↔4 and 3↔6.
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j or bit
            if (i < j) {
                var t = re[i]; re[i] = re[j]; re[j] = t
                t = im[i]; im[i] = im[j]; im[j] = t
            }
        }

        var len = 2
        while (len <= n) {
            val ang = -2.0 * Math.PI / len
            val wnCos = cos(ang).toFloat()
            val wnSin = sin(ang).toFloat()
            val halv = len / 2
            var i = 0
            while (i < n) {
                var wCos = 1f
                var wSin = 0f
                for (k in 0 until halv) {
                    val a = i + k
                    val b = a + halv
                    val tr = re[b] * wCos - im[b] * wSin
                    val ti = re[b] * wSin + im[b] * wCos
                    re[b] = re[a] - tr
                    im[b] = im[a] - ti
                    re[a] += tr
                    im[a] += ti
                    // The twiddle factor advances by complex multiplication with wn instead of
                    // calling sin and cos for each k.
                    val nyCos = wCos * wnCos - wSin * wnSin
                    wSin = wCos * wnSin + wSin * wnCos
                    wCos = nyCos
                }
                i += len
            }
            len = len shl 1
        }
    }
}
