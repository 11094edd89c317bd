/*
 * Synthesises a siren as 16-bit mono PCM and streams it to an alarm-usage AudioTrack from a daemon
 * thread, looping until the volatile flag is cleared. start first calls stopp, builds the track,
 * then hands it to the thread, which alone plays, stops and releases it. stopp clears the flag and
 * waits briefly for the thread to end.
 */
package no.quavovia.snorkelogg.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.sin

/**
 * Spiller alarmlyden (en sirene) i en loop til [stopp] kalles.
 * Lyden er syntetisert — ingen innebygd lydfil.
 */
class Alarmspiller(private val sampleRate: Int = 22_050) {

    /**
     * Set by the calling thread and cleared by the playback thread when the stream fails; the loop
     * reads it once per buffer, so it is volatile to make changes visible across threads.
     */
    @Volatile private var kjorer = false
    private var traad: Thread? = null

    val erAktiv: Boolean get() = kjorer

    fun start() {
        stopp()
        // Size in bytes of the device minimum, raised to at least 4096; the track is given twice
        // this.
        val minBuf = AudioTrack.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
        ).coerceAtLeast(4096)

        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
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

        kjorer = true
        traad = Thread {
            val buf = ShortArray(1024)
            var sampler = 0L
            // The phase moves by the current frequency each sample, so the pitch follows the sweep.
            var fase = 0.0
            try {
                track.play()
                while (kjorer) {
                    // tar lydstyrken fra 25 % til full over de første 45 sekundene
                    val vol = (0.25 + sampler.toDouble() / sampleRate / 60.0).coerceAtMost(1.0)
                    // Volume is set once per 1024-sample buffer, which is about 46 ms at the
                    // default 22 050 Hz.
                    track.setVolume(vol.toFloat())
                    for (i in buf.indices) {
                        val t = (sampler + i).toDouble() / sampleRate
                        // sirene: to stigninger 660–880 Hz per to sekunder, med pauser mellom
                        val bue = t % 2.0
                        // Example at t = 1.0 s: bue is 1.0, which falls in the second rise, so the
                        // envelope is 1 − (0.1/0.45)·0.2 ≈ 0.956 and frekv ≈ 708.9 Hz.
                        val omhylling = when {
                            bue < 0.45 -> 1.0 - (bue / 0.45) * 0.2
                            bue < 0.9 -> 0.0
                            bue < 1.35 -> 1.0 - ((bue - 0.9) / 0.45) * 0.2
                            else -> 0.0
                        }
                        val frekv = 660.0 + 220.0 * (bue % 0.45 / 0.45)
                        fase += 2 * Math.PI * frekv / sampleRate
                        val bolge = sin(fase)
                        // A peak of 11000 lies inside the 16-bit range, so the conversion to Short
                        // never wraps.
                        buf[i] = (bolge * omhylling * 11000).toInt().toShort()
                    }
                    track.write(buf, 0, buf.size)
                    sampler += buf.size
                }
            } catch (_: Exception) {
                // lydstrømmen falt ut — stopp stille, så erAktiv ikke melder en stum alarm
                kjorer = false
            } finally {
                try {
                    track.stop()
                } catch (_: Exception) {
                }
                track.release()
            }
        }.apply { isDaemon = true }

        traad?.start()
    }

    fun stopp() {
        kjorer = false
        traad?.let {
            try {
                // Waits at most 500 ms, because the loop only checks the flag between buffers and
                // the thread releases the track itself.
                it.join(500)
            } catch (_: InterruptedException) {
            }
        }
        traad = null
    }
}
