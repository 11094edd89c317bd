/*
 * Feeds frames into SnoreDetector and checks what it reports through its two callbacks. Episodes
 * come from synthetic audio run through FrameAnalyzer and StoygulvEstimator; breathing pauses come
 * from hand-made FrameTrekk values fed with a fixed 30 dB floor.
 */
package no.quavovia.snorkelogg.audio

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SnoreDetectorTest {

    /**
     * Lyd gjennom FrameAnalyzer, StoygulvEstimator og SnoreDetector: svak støy med ett dypt,
     * kraftig utbrudd på 150 Hz og ett like kraftig på 3 kHz. Bare det dype blir en episode.
     */
    @Test fun dyptUtbruddBlirEpisode() {
        val rate = 16_000
        val n = 1_024
        val analyse = FrameAnalyzer(rate, n)
        val gulv = StoygulvEstimator(200)
        val funn = mutableListOf<EpisodeFunn>()
        // Frame length is 1 024 · 1000 / 16 000 = 64 ms.
        val detektor = SnoreDetector(n * 1000 / rate, 0f, { funn += it }, {})
        val rnd = Random(1)
        var t = 0L
        // Frames count from 0: 100 quiet, 150 Hz at 100–129, 60 quiet, 3 kHz at 190–219, 60 quiet.
        // t runs on across frames, so each tone's phase stays continuous.
        fun rammer(antall: Int, hz: Double) = repeat(antall) {
            val pcm = ShortArray(n) {
                val tone = if (hz > 0) 3_000 * sin(2 * PI * hz * t / rate) else 0.0
                t++
                (tone + rnd.nextGaussian() * 30).toInt().toShort()
            }
            val trekk = analyse.analyser(pcm, n)
            // The detector sees the floor as it stood before this frame is added, so a loud frame
            // does not raise its own threshold.
            detektor.mat(trekk, gulv.gulv)
            gulv.leggTil(trekk.db)
        }
        rammer(100, 0.0); rammer(30, 150.0); rammer(60, 0.0); rammer(30, 3_000.0); rammer(60, 0.0)

        val ep = funn.single()
        assertEquals(100, ep.startRamme)
        assertEquals(129, ep.sluttRamme)
        assertEquals(3, ep.level)
    }

    /** Mater detektoren med ferdige rammer: fem vanlige snork, 20 s stillhet, så et gisp. */
    private fun pauserEtterGisp(gispDb: Float): List<PauseFunn> {
        val pauser = mutableListOf<PauseFunn>()
        // 50 ms frames; each snore cycle is 20 loud plus 60 quiet frames, 80 in all.
        val detektor = SnoreDetector(50, 0f, {}, { pauser += it })
        val snork = { db: Float -> FrameTrekk(db, 0.8f, 300f) }
        val stille = FrameTrekk(30f, 0.1f, 2_000f)
        repeat(5) {
            repeat(20) { detektor.mat(snork(50f), 30f) }
            repeat(60) { detektor.mat(stille, 30f) }
        }
        // After the fifth cycle's 60 quiet frames, 340 more put the gasp at frame 740. That is 401
        // frames, or 20.05 s, after the last snore.
        repeat(340) { detektor.mat(stille, 30f) }
        repeat(20) { detektor.mat(snork(gispDb), 30f) }
        repeat(10) { detektor.mat(stille, 30f) }
        return pauser
    }

    /** Pausen meldes bare når gispet ligger klart over vanlig snorkestyrke. */
    @Test fun pauseKreverTydeligGisp() {
        val p = pauserEtterGisp(62f).single()
        // Siste vanlige snork slutter i ramme 4 · 80 + 19 = 339; gispet kommer 401 rammer à 50 ms etter.
        assertEquals(339, p.startRamme)
        assertEquals(20, p.varighetSek)
        // A 54 dB gasp is just 4 dB over the 50 dB snores and must give no pause.
        assertTrue(pauserEtterGisp(54f).isEmpty())
    }
}
