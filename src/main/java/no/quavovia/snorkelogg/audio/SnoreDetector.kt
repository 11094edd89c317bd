package no.quavovia.snorkelogg.audio

import no.quavovia.snorkelogg.data.Level

/**
 * Enkel tilstandsmaskin over fortløpende rammer. Når en episode avsluttes
 * rapporteres den via [onEpisode], inkludert det høyeste nivået som ble nådd.
 */
class SnoreDetector(
    private val frameMs: Int,
    private var folsomhet: Float,
    private val onEpisode: (EpisodeFunn) -> Unit,
    private val onPause: (PauseFunn) -> Unit
) {
    private enum class Tilstand { STILLE, MULIG, SNORKER }

    /** Nåværende nivå for visning: 0 stille, 1 lett, 2 hørbar, 3 høy. */
    var gjeldendeNivaa: Int = 0
        private set

    private var tilstand = Tilstand.STILLE
    private var kandidatTeller = 0
    private var stilleTeller = 0
    private var episodeStart = 0
    private var rammeNr = 0
    private var peakDelta = 0f
    private var peakDb = 0f

    // Pause-deteksjon: glidende historikk rundt ikke-snorkelige rammer.
    private var gapSum = 0.0
    private var gapRammer = 0
    private var sisteEpisodeSluttRamme = -1
    private var gapSumVedStart = 0.0
    private var gapRammerVedStart = 0
    private val sisteStyrker = ArrayDeque<Float>()

    fun settFolsomhet(nyFolsomhet: Float) {
        folsomhet = nyFolsomhet
    }

    /** Beregn nivå over *gjeldende* terskel. */
    private fun nivaaFor(delta: Float): Int = when {
        // Thresholds move with folsomhet: at folsomhet 2, the levels start at 10, 17 and 25 dB
        // over the floor.
        delta >= DELTA_EPISK + folsomhet -> Level.EPIC
        delta >= DELTA_HOY + folsomhet -> Level.LOUD
        delta >= DELTA_LETT + folsomhet -> Level.LIGHT
        else -> Level.QUIET
    }

    fun mat(trekk: FrameTrekk, stoygulv: Float) {
        val delta = trekk.db - stoygulv
        // En ramme ligner snork når den er sterk nok over gulvet, lavfrekvent nok
        // og ikke for lys.
        val snorkeLik = delta >= folsomhet + DELTA_LETT &&
            trekk.lavAndel >= MIN_LAV_ANDEL &&
            trekk.tyngdepunkt <= MAKS_TYNGDEPUNKT_HZ

        when (tilstand) {
            Tilstand.STILLE -> {
                gjeldendeNivaa = 0
                if (snorkeLik) {
                    tilstand = Tilstand.MULIG
                    kandidatTeller = 1
                    episodeStart = rammeNr
                    peakDb = trekk.db
                    peakDelta = delta
                    // Snapshot the gap totals at the candidate's first frame, so the pause check
                    // sees only the quiet frames before it. Snore-like candidate frames are never
                    // added to the gap sums.
                    gapSumVedStart = gapSum
                    gapRammerVedStart = gapRammer
                } else {
                    gapSum += delta
                    gapRammer++
                }
            }
            Tilstand.MULIG -> {
                if (snorkeLik) {
                    kandidatTeller++
                    if (delta > peakDelta) { peakDelta = delta; peakDb = trekk.db }
                    // The first candidate frame from STILLE counts, so three consecutive
                    // snore-like frames start snoring.
                    if (kandidatTeller >= START_RAMMER) {
                        tilstand = Tilstand.SNORKER
                        stilleTeller = 0
                        gjeldendeNivaa = nivaaFor(peakDelta)
                    }
                } else {
                    // Ikke lang nok; rammen telles med i oppholdet.
                    tilstand = Tilstand.STILLE
                    kandidatTeller = 0
                    gjeldendeNivaa = 0
                    gapSum += delta
                    gapRammer++
                }
            }
            Tilstand.SNORKER -> {
                if (snorkeLik) {
                    stilleTeller = 0
                    if (delta > peakDelta) { peakDelta = delta; peakDb = trekk.db }
                } else {
                    // Quiet frames inside an episode are not added to the gap sums. The gap only
                    // counts once the state is back in STILLE.
                    stilleTeller++
                }
                gjeldendeNivaa = nivaaFor(peakDelta)
                // Counted from the first candidate frame. With 50 ms frames the 12 000 ms cap is
                // reached after 240 frames, even while snoring continues.
                val varighet = (rammeNr - episodeStart) * frameMs
                if (stilleTeller >= STOPP_RAMMER || varighet >= MAKS_VARIGHET_MS) {
                    avsluttEpisode()
                }
            }
        }
        rammeNr++
    }

    private fun avsluttEpisode() {
        // Drops the trailing quiet frames, so the end is the last snore-like frame. With 50 ms
        // frames, the 300 ms minimum needs the end at least 6 frames after the start.
        val sluttRamme = rammeNr - stilleTeller
        val varighetMs = (sluttRamme - episodeStart) * frameMs
        tilstand = Tilstand.STILLE
        kandidatTeller = 0
        stilleTeller = 0
        gjeldendeNivaa = 0
        // Discarded sounds also clear the gap sums, so the next gap's quiet-frame count restarts
        // after them.
        if (varighetMs < MIN_VARIGHET_MS) { nullstillOpphold(); return }
        // Terskelen kan ha endret seg mens episoden pågikk, så nivået regnes på nytt.
        val nivaa = nivaaFor(peakDelta)
        // Episoder uten nivå rapporteres ikke, og oppholdet nullstilles.
        if (nivaa == 0) { nullstillOpphold(); return }
        // Must run before the previous end frame, the episode count and the strength history are
        // updated. It measures the gap to the previous episode and compares this peak only against
        // earlier episodes.
        vurderOpphold()
        sisteEpisodeSluttRamme = sluttRamme
        episoderSiden++
        husk(peakDelta, sluttRamme)
        nullstillOpphold()
        onEpisode(EpisodeFunn(episodeStart, sluttRamme, peakDb, peakDelta, nivaa))
    }

    /**
     * Vurderer oppholdet mellom forrige og denne episoden som en mulig pause,
     * og rapporterer den via [onPause] hvis alle kriteriene er oppfylt.
     */
    private fun vurderOpphold() {
        // -1 marks that there has been no episode since the start or the last skip.
        if (sisteEpisodeSluttRamme <= 0 || episoderSiden < OPPVARMING_EPISODER) return
        val gapRammerTotalt = episodeStart - sisteEpisodeSluttRamme
        // Whole seconds, truncated: 250 frames of 50 ms give 12 s.
        val varighetSek = frameMs * gapRammerTotalt / 1000
        if (varighetSek < PAUSE_TERSKEL_SEK || varighetSek > PAUSE_MAKS_SEK) return

        // Minst halvparten av oppholdet må være registrert som stille rammer.
        if (gapRammerVedStart < gapRammerTotalt / 2) return

        // Oppholdet må i snitt ligge nær stoygulvet.
        if ((gapSumVedStart / gapRammerVedStart).toFloat() > PAUSE_MAKS_STOY_DELTA) return

        // Episoden etter oppholdet må være et tydelig gisp, også sammenlignet
        // med vanlig snorkestyrke.
        if (peakDelta < GISP_DELTA) return
        val typisk = typiskStyrke() ?: return
        if (peakDelta < typisk + GISP_OVER_VANLIG) return

        // Nok episoder må ha endt innenfor vinduet før oppholdet.
        val vinduStart = sisteEpisodeSluttRamme - FOR_VINDU_SEK * 1000 / frameMs
        // The previous episode's own end lies in the window, so it counts toward the requirement.
        val endteFor = sisteSlutter.count { it in vinduStart..sisteEpisodeSluttRamme }

        if (endteFor < KREVER_EPISODER_FOR) return

        onPause(PauseFunn(sisteEpisodeSluttRamme, varighetSek, peakDb))
    }

    /** Median av de åtte siste snorkingene, eller null hvis for få er registrert. */
    private fun typiskStyrke(): Float? {
        // Needs three stored strengths, and the current episode is not stored yet.
        if (sisteStyrker.size < KREVER_EPISODER_FOR + 1) return null
        // For an even count this takes the upper middle value: of 8 values, index 4.
        return sisteStyrker.sorted().let { it[it.size / 2] }
    }

    private fun husk(styrke: Float, sluttRamme: Int) {
        sisteStyrker.addLast(styrke)
        while (sisteStyrker.size > 8) sisteStyrker.removeFirst()
        sisteSlutter.addLast(sluttRamme)
        while (sisteSlutter.size > 40) sisteSlutter.removeFirst()
    }

    private fun nullstillOpphold() {
        gapSum = 0.0
        gapRammer = 0
        gapSumVedStart = 0.0
        gapRammerVedStart = 0
    }

    /** Avslutt eventuell pågående episode, f.eks. når analysen stoppes. */
    fun avslutt() {
        if (tilstand == Tilstand.SNORKER) avsluttEpisode()
    }

    /**
     * Hopper over et bortfall i signalet. Åpne episoder avsluttes først, og
     * pausehistorikken nullstilles, siden oppholdet over bortfallet er ukjent.
     */
    fun hoppFramover(rammer: Int) {
        if (rammer <= 0) return
        // Closes an open episode before rammeNr jumps, so its end uses frame numbers from before
        // the skip.
        avslutt()
        rammeNr += rammer
        tilstand = Tilstand.STILLE
        kandidatTeller = 0
        stilleTeller = 0
        gjeldendeNivaa = 0
        sisteEpisodeSluttRamme = -1
        // Warm-up and the end history restart, but sisteStyrker is kept, so the typical strength
        // still reflects earlier episodes.
        episoderSiden = 0
        sisteSlutter.clear()
        // Oppholdet mot den ukjente mellomtiden må ikke utgjøre en pausestrekning.
        nullstillOpphold()
    }

    private var episoderSiden = 0
    private val sisteSlutter = ArrayDeque<Int>()

    companion object {
        // Terskler over estimert stoygulv (dB) for nivå 1, 2 og 3.
        const val DELTA_LETT = 8f
        const val DELTA_HOY = 15f
        const val DELTA_EPISK = 23f

        /** Minste styrke over stoygulvet (dB) for episoden som avslutter en pause. */
        const val GISP_DELTA = 18f

        /** Hvor mye (dB) episoden etter en pause må ligge over typisk snorkestyrke. */
        const val GISP_OVER_VANLIG = 8f

        /** Lavfrekvent andel av energien som kreves for at rammen skal ligne snork. */
        const val MIN_LAV_ANDEL = 0.45f

        /** Over dette er lyden mer hvin/piping enn snork. */
        const val MAKS_TYNGDEPUNKT_HZ = 1800f

        /** Antall sammenhengende snorke-rammer for å starte en hendelse. */
        const val START_RAMMER = 3

        /** Antall stille rammer som avslutter hendelsen. */
        const val STOPP_RAMMER = 8

        /** Korte lyder under dette blir ikke regnet som en hendelse. */
        const val MIN_VARIGHET_MS = 300

        /** Lengre enn dette brytes episoden og regnes som eventuelt flere. */
        const val MAKS_VARIGHET_MS = 12_000

        /** Antall episoder som må være registrert før pauser vurderes. */
        const val OPPVARMING_EPISODER = 3

        /** Antall episoder som må ha endt innenfor [FOR_VINDU_SEK] før en pause. */
        const val KREVER_EPISODER_FOR = 2

        /** Kortere opphold enn dette (sekunder) regnes ikke som pause. */
        const val PAUSE_TERSKEL_SEK = 10

        /** Lengre opphold enn dette (sekunder) regnes ikke som pause. */
        const val PAUSE_MAKS_SEK = 90

        /** Høyeste snittnivå over stoygulvet (dB) under et opphold som kan regnes som pause. */
        const val PAUSE_MAKS_STOY_DELTA = 4f

        /** Vindu (sekunder) før oppholdet der tidligere episoder telles. */
        const val FOR_VINDU_SEK = 120
    }
}
