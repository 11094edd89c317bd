/*
 * Writes mono 16-bit PCM to a file as a 44-byte RIFF/WAVE header followed by the samples in
 * little-endian order. Quiet recordings can first be scaled up by a bounded factor.
 */
package no.quavovia.snorkelogg.audio

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs

/**
 * Skriver 16-bit mono PCM-lyd som WAV-fil.
 */
object WavSkriver {

    @Throws(IOException::class)
    fun skriv(fil: File, pcm: ShortArray, sampleRate: Int, normaliser: Boolean = true) {
        // Svake opptak forsterkes for avspilling når normaliser er satt.
        val lyd = if (normaliser) normalisert(pcm) else pcm
        // Each 16-bit sample takes two bytes.
        val dataLengde = lyd.size * 2
        FileOutputStream(fil).use { ut ->
            ut.write(header(dataLengde, sampleRate))
            // All samples are packed into one buffer, low byte first, and written in a single
            // call.
            val buf = ByteArray(dataLengde)
            var p = 0
            for (s in lyd) {
                buf[p++] = (s.toInt() and 0xFF).toByte()
                buf[p++] = ((s.toInt() shr 8) and 0xFF).toByte()
            }
            ut.write(buf)
        }
    }

    /** Skalerer toppen opp mot 29 000, men aldri mer enn [MAKS_FORSTERKNING] ganger. */
    private fun normalisert(pcm: ShortArray): ShortArray {
        // Starting at 1 avoids dividing by zero when the input is silent or empty.
        var topp = 1
        for (s in pcm) topp = maxOf(topp, abs(s.toInt()))
        // Example: a peak of 10 000 gives a factor of 2.9, while a peak of 2 000 would give 14.5
        // and is capped at 8.
        val faktor = (29_000.0 / topp).coerceAtMost(MAKS_FORSTERKNING)
        // Near-unity gains are skipped, and the input array itself is returned unchanged.
        if (faktor <= 1.05) return pcm
        val ut = ShortArray(pcm.size)
        for (i in pcm.indices) {
            ut[i] = (pcm[i] * faktor).toInt().coerceIn(-32_768, 32_767).toShort()
        }
        return ut
    }

    /** Største forsterkning ved normalisering. */
    private const val MAKS_FORSTERKNING = 8.0

    private fun header(dataBytes: Int, sampleRate: Int): ByteArray {
        val kanaler = 1
        val bitPerSample = 16
        // At 44 100 Hz this gives 88 200 bytes per second, with a block alignment of 2 bytes.
        val byteratePerSek = sampleRate * kanaler * bitPerSample / 8
        val blokkjustering = kanaler * bitPerSample / 8
        return ByteArray(44).also { h ->
            fun ascii(posisjon: Int, tekst: String) {
                for (i in tekst.indices) h[posisjon + i] = tekst[i].code.toByte()
            }
            fun le32(posisjon: Int, verdi: Int) {
                h[posisjon] = (verdi and 0xFF).toByte()
                h[posisjon + 1] = ((verdi shr 8) and 0xFF).toByte()
                h[posisjon + 2] = ((verdi shr 16) and 0xFF).toByte()
                h[posisjon + 3] = ((verdi shr 24) and 0xFF).toByte()
            }
            fun le16(posisjon: Int, verdi: Int) {
                h[posisjon] = (verdi and 0xFF).toByte()
                h[posisjon + 1] = ((verdi shr 8) and 0xFF).toByte()
            }
            // The RIFF size counts everything after its own field, which is the remaining 36
            // header bytes plus the data.
            ascii(0, "RIFF"); le32(4, 36 + dataBytes); ascii(8, "WAVE")
            ascii(12, "fmt "); le32(16, 16); le16(20, 1) // PCM
            le16(22, kanaler); le32(24, sampleRate); le32(28, byteratePerSek)
            le16(32, blokkjustering); le16(34, bitPerSample)
            ascii(36, "data"); le32(40, dataBytes)
        }
    }
}
