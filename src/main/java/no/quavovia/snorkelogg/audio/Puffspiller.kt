/*
 * Builds a 0.7 s, 210 Hz mono 16-bit sine tone in memory, shaped by a sine envelope and scaled to
 * one of three amplitudes. The tone is played through a static AudioTrack with notification usage.
 * A marker at the last frame releases the track once the tone has played, and any exception while
 * building or playing is swallowed.
 */
package no.quavovia.snorkelogg.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.sin

/**
 * Spiller en kort, myk tone (210 Hz, 0,7 s) som varsellyd.
 * Feil ved avspilling svelges.
 */
class Puffspiller(private val sampleRate: Int = 22_050) {

    /** styrke 1 gir svakest tone, 2 middels, alle andre verdier sterkest. */
    fun spill(styrke: Int) {
        val varighetS = 0.7
        // At the default 22 050 Hz this gives 15 435 frames.
        val antall = (sampleRate * varighetS).toInt()
        val buf = ShortArray(antall)
        // The largest peak is 9000, well under the Short range of 32767, so the cast to Short
        // never wraps.
        val amp = when (styrke) { 1 -> 2200; 2 -> 5000; else -> 9000 }
        val freq = 210.0
        for (i in 0 until antall) {
            val t = i.toDouble() / sampleRate
            // sin-omhylling 0→1→0 over hele lyden
            val omhylling = sin(Math.PI * t / varighetS)
            val verdi = (sin(2 * Math.PI * freq * t) * omhylling * amp).toInt()
            buf[i] = verdi.toShort()
        }
        try {
            val spor = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
                .setAudioFormat(AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build())
                .setBufferSizeInBytes(antall * 2)
                .setTransferMode(AudioTrack.MODE_STATIC)
                .build()
            // In static mode the whole buffer must be written before play(); the buffer size of
            // antall * 2 bytes matches one 16-bit sample per frame.
            spor.write(buf, 0, antall)
            // Frigjør sporet når lyden er ferdigspilt
            spor.setNotificationMarkerPosition(antall)
            spor.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
                override fun onMarkerReached(t: AudioTrack?) { try { t?.release() } catch (_: Exception) {} }
                override fun onPeriodicNotification(t: AudioTrack?) {}
            })
            spor.play()
        } catch (_: Exception) { /* lyd er et ekstra – aldri kræsj */ }
    }
}
