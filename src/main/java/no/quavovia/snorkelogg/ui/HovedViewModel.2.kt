package no.quavovia.snorkelogg.ui

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Leser hele innstrømmen, men feiler med [ImportForStor] så snart den
 * passerer [maks] byte i stedet for å bufre alt først.
 */
fun lesBegrenset(inn: InputStream, maks: Int): ByteArray {
    val ut = ByteArrayOutputStream(minOf(maks, 64 * 1024))
    val buffer = ByteArray(64 * 1024)
    var lest = 0
    while (true) {
        val n = inn.read(buffer)
        // -1 marks end of stream.
        if (n <= 0) break
        lest += n
        // Checked before the write, so the buffer never holds more than maks bytes.
        if (lest > maks) throw ImportForStor()
        ut.write(buffer, 0, n)
    }
    return ut.toByteArray()
}
