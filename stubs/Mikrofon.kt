/*
 * Serves queued PCM chunks to every AudioRecord read: the source copies across chunk boundaries,
 * keeps the offset into the front chunk in pos, and sets tom when a read finds the queue empty; gi
 * and giWav queue more, and koble resets everything.
 */
package no.quavovia.snorkelogg.stubs

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.shadows.ShadowAudioRecord

/**
 * Stand-in for the phone's microphone, which this machine lacks: every `AudioRecord` the app opens
 * in Robolectric reads the sound given to [gi] or [giWav] (16-bit mono PCM at the rate the app asks
 * for, 16 kHz for the recording service), through ShadowAudioRecord.setSource. Reads are served as
 * fast as they come, so an hour of sound passes in seconds; once all is read, a read gets 0 samples
 * (after a short sleep) until more is given, and [tom] turns true.
 */
object Mikrofon {
    private val lyd = ArrayDeque<ShortArray>()
    private var pos = 0

    /** True when a read found nothing left of the sound given so far. */
    @Volatile var tom = false
        private set

    private val kilde = object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            val n = synchronized(lyd) {
                var n = 0
                while (n < size && lyd.isNotEmpty()) {
                    val bit = lyd.first()
                    val k = minOf(size - n, bit.size - pos)
                    System.arraycopy(bit, pos, data, offset + n, k)
                    n += k
                    pos += k
                    if (pos == bit.size) { lyd.removeFirst(); pos = 0 }
                }
                if (n == 0) tom = true
                n
            }
            if (n == 0) Thread.sleep(5)
            return n
        }
    }

    /** Forgets what was given before, and connects this stand-in as the source of every AudioRecord. */
    fun koble() {
        synchronized(lyd) { lyd.clear(); pos = 0; tom = false }
        ShadowAudioRecord.setSource(kilde)
    }

    /** Queues [pcm] behind the sound not yet read. */
    fun gi(pcm: ShortArray) = synchronized(lyd) { lyd.addLast(pcm.copyOf()); tom = false }

    /** Queues the samples of a 16-bit mono PCM WAV file (its `data` chunk). */
    fun giWav(fil: File) {
        val b = ByteBuffer.wrap(fil.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        b.position(12)
        while (b.remaining() >= 8) {
            val id = ByteArray(4).also { b.get(it) }.toString(Charsets.US_ASCII)
            val lengde = b.int
            if (id == "data") { gi(ShortArray(minOf(lengde, b.remaining()) / 2) { b.short }); return }
            b.position(b.position() + lengde + lengde % 2)
        }
    }

    /** Waits until everything given has been read, at most [maksMs]. */
    fun ventTilLest(maksMs: Long = 30_000) {
        val slutt = System.currentTimeMillis() + maksMs
        while (!tom) {
            check(System.currentTimeMillis() < slutt) { "the sound was not read in $maksMs ms" }
            Thread.sleep(5)
        }
    }
}
