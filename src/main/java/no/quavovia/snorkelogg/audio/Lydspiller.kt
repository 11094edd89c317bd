package no.quavovia.snorkelogg.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * Spiller innsovingslyd via STREAM AudioTrack med volumramp inn og uttoning mot slutten.
 *
 * Lyden syntetiserast av Stoykilde i ein bakgrunnstråd og skrivast blokkvis til heile
 * varigheita er avspelt, eller til stopp() blir kalla.
 */
class Lydspiller(private val sampleRate: Int = 22_050) {

    @Volatile private var kjorer = false
    private var track: AudioTrack? = null
    private var traad: Thread? = null

    val erAktiv: Boolean get() = kjorer

    /**
     * Spel av lyden i varighetSek (0 eller mindre = utan slutt), med 4 s inntoning og ei
     * uttoning til 0 dei siste uttoningSek. ferdig() når lyden har spela ut utan å bli
     * stoppa, eller straks når type er AV.
     */
    fun start(type: Innsovningslyd, volum: Float, varighetSek: Int, uttoningSek: Int = 45, ferdig: (() -> Unit)? = null) {
        if (type == Innsovningslyd.AV) { ferdig?.invoke(); return }
        // Stop any earlier playback first so two threads never write at once.
        stopp()

        val minBuf = AudioTrack.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
        ).coerceAtLeast(4096)

        val t = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
            )
            .setBufferSizeInBytes(minBuf * 2)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        track = t
        kjorer = true

        traad = Thread {
            val kilde = Stoykilde(type, sampleRate)
            val blokk = ShortArray(2_048)
            // A duration of 0 or less plays until stopp() is called.
            val maksSampler = if (varighetSek > 0) varighetSek.toLong() * sampleRate else Long.MAX_VALUE
            // With uttoningSek 0 the fade-out condition below is never true, so there is no
            // fade-out.
            val fadeSampler = uttoningSek.toLong() * sampleRate
            val innToneSampler = 4L * sampleRate
            var spilt = 0L
            try {
                t.play()
                while (kjorer && spilt < maksSampler) {
                    // Linear fade-in: at 22 050 Hz, 2 s in gives 44 100 / 88 200 = 0.5.
                    val innToning = minOf(1.0, spilt.toDouble() / innToneSampler)
                    // Linear fade-out: with 45 s of fade and 10 s left, the factor is 10 / 45 ≈
                    // 0.22.
                    val uttoning = if (maksSampler - spilt < fadeSampler) {
                        (maksSampler - spilt).toDouble() / fadeSampler
                    } else 1.0
                    val niva = (volum * innToning * uttoning).toFloat().coerceIn(0f, 1f)
                    try {
                        kilde.fyll(blokk)
                        // Volume changes once per block, so the ramps step every 2 048 samples,
                        // about 93 ms at 22 050 Hz.
                        t.setVolume(niva)
                        // The last block is cut so playback never runs past maksSampler.
                        val antall = minOf(blokk.size.toLong(), maksSampler - spilt).toInt()
                        t.write(blokk, 0, antall)
                        spilt += antall
                    } catch (_: Exception) {
                        break
                    }
                }
            } catch (_: Exception) {
            } catch (e: Throwable) {
                try { t.stop() } catch (_: Exception) {}
                t.release()
                throw e
            }
            try { t.stop() } catch (_: Exception) {}
            t.release()
            // ferdig() berre når avspelinga ikkje vart stoppa utanfrå
            val varKjorer = kjorer
            kjorer = false
            if (varKjorer) ferdig?.invoke()
        }.apply { isDaemon = true; start() }
    }

    fun stopp() {
        kjorer = false
        // The wait is capped at 500 ms, so the thread may still be running. It stops and releases
        // the track itself.
        traad?.let { th ->
            try { th.join(500) } catch (_: InterruptedException) {}
        }
        traad = null
        track = null
    }
}
