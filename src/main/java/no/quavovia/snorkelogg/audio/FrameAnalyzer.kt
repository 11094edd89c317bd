/*
 * Turns one PCM frame into FrameTrekk. It takes the RMS level in dB from the valid samples, then
 * runs a Hann-windowed, zero-padded FFT whose power bins give the low-band share and the spectral
 * centroid. Buffers are reused, so each call overwrites the last one, and frameSize must be a
 * power of two for Fft.
 */
package no.quavovia.snorkelogg.audio

import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sqrt

/**
 * Analyserer én ramme med egne preallokerte buffere.
 */
class FrameAnalyzer(private val sampleRate: Int, private val frameSize: Int) {

    private val re = FloatArray(frameSize)
    private val im = FloatArray(frameSize)
    private val vindu = FloatArray(frameSize) { i ->
        (0.5 - 0.5 * cos(2.0 * Math.PI * i / (frameSize - 1))).toFloat()
    }
    private val binHz = sampleRate.toFloat() / frameSize
    /**
     * Example bin bounds: 16 000 Hz with 1024 samples gives binHz 15.625, lavFra 3, lavTil 38 and
     * analyseTil 384.
     */
    private val lavFra = (60f / binHz).toInt().coerceAtLeast(1)
    private val lavTil = (600f / binHz).toInt().coerceAtMost(frameSize / 2 - 1)
    private val analyseTil = (6000f / binHz).toInt().coerceAtMost(frameSize / 2 - 1)

    /** [lengde] gyldige samples i begynnelsen av [pcm]; resten regnes som null. */
    fun analyser(pcm: ShortArray, lengde: Int): FrameTrekk {
        var sumKv = 0.0
        for (i in 0 until lengde) {
            val s = pcm[i].toDouble()
            sumKv += s * s
        }
        val rms = sqrt(sumKv / lengde.coerceAtLeast(1))
        // rms is floored at 1, so silence or a lengde of 0 gives 0 dB, while full scale at 32767
        // gives about 90.3 dB.
        val db = (20.0 * log10(rms.coerceAtLeast(1.0))).toFloat().coerceIn(0f, 96f)

        for (i in 0 until frameSize) {
            re[i] = if (i < lengde) pcm[i] * vindu[i] else 0f
            im[i] = 0f
        }
        Fft.transform(re, im)

        var total = 0.0
        var lav = 0.0
        var spektralSum = 0.0
        for (bin in 1..analyseTil) { // hopper over likestrøm
            // This is the squared magnitude, so both shares are shares of power.
            val mag = (re[bin] * re[bin] + im[bin] * im[bin]).toDouble()
            val hz = bin * binHz
            total += mag
            spektralSum += hz * mag
            if (bin in lavFra..lavTil) lav += mag
        }
        return FrameTrekk(
            db = db,
            lavAndel = if (total > 0) (lav / total).toFloat() else 0f,
            tyngdepunkt = if (total > 0) (spektralSum / total).toFloat() else 0f,
        )
    }
}
