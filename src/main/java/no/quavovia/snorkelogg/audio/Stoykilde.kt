/*
 * Synthesizes continuous background sound for one chosen type into 16-bit sample buffers. Each
 * call to fyll carries filter, random-walk and phase state on from the previous call, so
 * consecutive buffers join without jumps. Rain and fan sounds are built on the brown-noise
 * generator, and rain also mixes in pink noise.
 */
package no.quavovia.snorkelogg.audio

import java.util.Random
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

internal class Stoykilde(private val type: Innsovningslyd, private val sampleRate: Int) {
    private val rnd = Random()
    private var rosaB0 = 0.0; private var rosaB1 = 0.0; private var rosaB2 = 0.0
    private var brunSiste = 0.0
    private var draapeTeller = 0
    private var draapeAmp = 0.0
    private var draapeFrekvens = 0.0
    private var fase = 0.0

    fun fyll(ut: ShortArray) {
        for (i in ut.indices) {
            val v = when (type) {
                Innsovningslyd.HVIT -> rnd.nextGaussian() * 0.25
                Innsovningslyd.ROSA -> rosa()
                Innsovningslyd.BRUN -> brun()
                Innsovningslyd.REGN -> regn()
                Innsovningslyd.VIFTE -> vifte()
                Innsovningslyd.AV -> 0.0
            }
            // Clamping to ±1 before scaling by 26 000 keeps every sample inside the Short range
            // with some headroom.
            ut[i] = (v.coerceIn(-1.0, 1.0) * 26_000).toInt().toShort()
        }
    }

    /**
     * Three leaky accumulators of the same white sample, each decaying at its own rate, are summed
     * with a direct share of the white sample.
     */
    private fun rosa(): Double {
        val w = rnd.nextGaussian() * 0.12
        rosaB0 = 0.99765 * rosaB0 + w * 0.0990460
        rosaB1 = 0.96300 * rosaB1 + w * 0.2965164
        rosaB2 = 0.57000 * rosaB2 + w * 1.0526913
        return rosaB0 + rosaB1 + rosaB2 + w * 0.1848
    }

    private fun brun(): Double {
        // A random walk held to ±1 and damped by 0.998 on every sample, so it drifts back toward
        // zero instead of sticking at the limits.
        brunSiste = (brunSiste + rnd.nextGaussian() * 0.02).coerceIn(-1.0, 1.0) * 0.998
        return brunSiste * 3.0
    }

    private fun regn(): Double {
        var lyd = brun() * 0.6 + rosa() * 0.35
        // When no drop is sounding, a new one starts with a one-in-700 chance per sample. It lasts
        // 20 ms, which is 960 samples at 48 000 Hz.
        if (draapeTeller <= 0 && rnd.nextInt(700) == 0) {
            draapeTeller = (sampleRate * 0.020).toInt()
            draapeAmp = 0.18 + rnd.nextDouble() * 0.22
            draapeFrekvens = 1_400 + rnd.nextDouble() * 2_600
            fase = 0.0
        }
        if (draapeTeller > 0) {
            // The envelope falls as exp(-90·t), so after 20 ms it is about 0.17 of the start
            // amplitude.
            val env = exp(-fase * 90)
            lyd += sin(2 * PI * draapeFrekvens * fase) * env * draapeAmp
            fase += 1.0 / sampleRate
            draapeTeller--
        }
        return lyd
    }

    private fun vifte(): Double {
        fase += 1.0 / sampleRate
        // Loudness swells slowly between 0.64 and 1.0, one cycle roughly every 3.6 seconds.
        val svell = 0.82 + 0.18 * sin(2 * PI * 0.28 * fase)
        return brun() * svell
    }
}
