/*
 * Builds shareable plain-text reports from lists of Night records. uke sorts the nights by start
 * time and writes several parts: averages, best and worst night, optional pause, alert and
 * position lines, a per-night table, remedy effects and observations from Innsikt. kort returns
 * only the summary sentence. apne combines questionnaire answers, scored by Apnerisiko, with
 * figures from nights measured in the app and from manually logged pauses. All text comes from
 * string resources through the supplied Context, and each call builds its own StringBuilder, so no
 * state is shared between calls.
 */
package no.quavovia.snorkelogg.util

import android.content.Context
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.KIND_FACTOR
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.RemedyEffect
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Bygger den delbare rapporten som ren tekst.
 */
object Rapport {

    /** Ukesrapport for et utvalg netter, pluss eventuell virkning av behandling. */
    fun uke(
        ctx: Context,
        netter: List<Night>,
        effekter: List<RemedyEffect>,
    ): String {
        // Returning early keeps the averages from running on an empty list, where average() gives
        // NaN, and keeps first() and last() from throwing.
        if (netter.isEmpty()) return ctx.getString(R.string.rapport_ingen)

        // Sorting by startTime makes first() and last() the period bounds and puts the
        // night-by-night table in chronological order.
        val sortert = netter.sortedBy { it.startTime }
        // Unweighted mean, so every night counts equally whatever its length: scores 2.0, 4.0 and
        // 6.0 give 4.0.
        val snitt = sortert.map { it.snoreScore }.average()
        val andelSnitt = sortert.map { ScoreCalc.snorkeProsent(it) }.average()
        // average() returns a Double, and toLong() drops the fraction, so 7,200,500.9 ms becomes
        // 7,200,500.
        val varighetSnitt =
            (
                sortert
                    .map { it.durationMs }
                    .average()
            ).toLong()

        // The lowest score counts as the best night; with ties, minByOrNull and maxByOrNull keep
        // the earliest night. The list is non-empty here, so neither result is null.
        val beste = sortert.minByOrNull { it.snoreScore }
        val verste = sortert.maxByOrNull { it.snoreScore }

        // Pausene summeres over alle netter, men nevnes bare når minst én natt har mange.
        val sumPauser = sortert.sumOf { it.pauseCount }
        // Counts the nights for which Pusteopphold.erMange holds; only this count decides whether
        // the pause line is printed.
        val nettAvMange = sortert.count(Pusteopphold::erMange)
        val sumPuff = sortert.sumOf { it.alertCount }

        val sb = StringBuilder()
        sb.append(ctx.getString(R.string.rapport_overskrift)).append('\n')
        sb.append(
            ctx.getString(
                R.string.rapport_periode,
                Format.datoKort(sortert.first().dateKey),
                Format.datoKort(sortert.last().dateKey),
            ),
        ).append('\n')
        sb.append(ctx.getString(R.string.rapport_antall, sortert.size)).append('\n')
        sb.append('\n')
        sb.append(ctx.getString(R.string.rapport_sammendrag)).append('\n')
        // The category comes from the average score, and its label is lowercased to fit inside the
        // summary sentence.
        val etikett =
            ctx
                .getString(ScoreCalc.kategori(snitt).etikettRes)
                .lowercase()
        sb
            .append(
                ctx.getString(
                    R.string.rapport_snitt,
                    Format.enDesimal(snitt),
                    etikett,
                ),
            ).append('\n')
        sb
            .append(
                ctx.getString(
                    R.string.rapport_andel,
                    andelSnitt.roundToInt(),
                ),
            ).append('\n')
        sb.append(ctx.getString(R.string.rapport_iseng, Format.varighetKort(varighetSnitt))).append('\n')
        if (beste != null) {
            sb
                .append(
                    ctx.getString(
                        R.string.rapport_beste,
                        Format.datoKort(beste.dateKey),
                        Format.enDesimal(beste.snoreScore),
                    ),
                ).append('\n')
        }
        if (verste != null) {
            sb
                .append(
                    ctx.getString(
                        R.string.rapport_verste,
                        Format.datoKort(verste.dateKey),
                        Format.enDesimal(verste.snoreScore),
                    ),
                ).append('\n')
        }
        if (nettAvMange > 0) {
            sb.append(ctx.getString(R.string.rapport_pauser, sumPauser, nettAvMange)).append('\n')
        }
        // The alert line is left out when no night recorded any alerts.
        if (sumPuff > 0) sb.append(ctx.getString(R.string.rapport_puffer, sumPuff)).append('\n')

        // Stilling nevnes bare for netter med stillingsdata.
        val med = sortert.filter { it.harStillingsdata }
        if (med.isNotEmpty()) {
            // Only nights with position data go into the finding, and med.size is reported as the
            // number of nights it covers.
            val funn = Sovestilling.ryggfunn(med)
            if (funn.harNokData) {
                sb
                    .append(
                        ctx.getString(
                            R.string.rapport_stilling,
                            funn.ryggSnorkeandel.roundToInt(),
                            funn.ikkeRyggSnorkeandel.roundToInt(),
                            med.size,
                        ),
                    ).append('\n')
            }
        }

        // Natt for natt
        sb.append('\n')
        sb.append(ctx.getString(R.string.rapport_natt_for_natt)).append('\n')
        for (n in sortert) {
            // The date is padded to 9 characters and the score is right-aligned in 5, so a
            // three-character score gets two leading spaces and the columns line up in a
            // monospaced font.
            val linje =
                StringBuilder()
                    .append(Format.datoKort(n.dateKey).padEnd(9))
                    .append(
                        ctx.getString(
                            R.string.rapport_score_kolonne,
                            Format.enDesimal(n.snoreScore).padStart(5),
                        ),
                    ).append(
                        ctx.getString(
                            R.string.rapport_snorking_kolonne,
                            ScoreCalc.snorkeProsent(n).roundToInt(),
                        ),
                    ).append(Format.varighetKort(n.durationMs))
                    .toString()
            sb.append(linje).append('\n')
        }

        // Bare tiltak med nok data tas med.
        val tiltak = effekter.filter { it.harNokData }
        if (tiltak.isNotEmpty()) {
            sb.append('\n')
            sb.append(ctx.getString(R.string.rapport_tiltak)).append('\n')
            for (e in tiltak) {
                // A negative change selects the "less" word; zero and positive values select
                // "more".
                val ord =
                    if (e.changePercent < 0) {
                        ctx.getString(R.string.rapport_mindre)
                    } else {
                        ctx.getString(R.string.rapport_mer)
                    }
                // The magnitude is printed with abs and the direction comes from the word, so
                // -23.6 becomes 24 with the "less" word.
                sb
                    .append(
                        ctx.getString(
                            R.string.rapport_tiltak_linje,
                            e.remedy.name,
                            abs(e.changePercent).roundToInt(),
                            ord,
                            e.nightsWith,
                            e.nightsWithout,
                        ),
                    ).append('\n')
            }
        }

        // Innsikt gets all effects, not just the filtered tiltak list, together with the sorted
        // nights.
        val innsikter =
            Innsikt.finn(
                ctx,
                sortert,
                effekter,
            )
        if (innsikter.isNotEmpty()) {
            sb.append('\n')
            sb.append(ctx.getString(R.string.rapport_observasjoner)).append('\n')
            // Each observation is written as a dash bullet on its own line.
            for (i in innsikter) sb.append("- ").append(i.tekst).append('\n')
        }

        sb.append('\n')
        sb.append(ctx.getString(R.string.rapport_fot)).append('\n')
        // The footer is always the last line of a non-empty report.
        return sb.toString()
    }

    /** Kort variant: kun sammendraget. */
    fun kort(
        ctx: Context,
        netter: List<Night>,
    ): String {
        // No sorting is needed here, because only averages are computed and order does not change
        // them.
        if (netter.isEmpty()) return ctx.getString(R.string.rapport_ingen)
        val snitt = netter.map { it.snoreScore }.average()
        val andel = netter.map { ScoreCalc.snorkeProsent(it) }.average()
        val etikett =
            ctx
                .getString(ScoreCalc.kategori(snitt).etikettRes)
                .lowercase()
        // The resource receives four arguments in this order: night count, average score,
        // lowercased label and rounded snoring share.
        return ctx.getString(
            R.string.rapport_kort,
            netter.size,
            Format.enDesimal(snitt),
            etikett,
            andel.roundToInt(),
        )
    }

    /**
     * Rapport om søvnmønsteret: svarene på spørreskjemaet og det som er målt.
     *
     * [pauser] er de manuelt loggede pustepausene. Standard er en tom liste.
     */
    fun apne(
        ctx: Context,
        svar: Set<String>,
        netter: List<Night>,
        pauser: List<Pustepause> = emptyList(),
    ): String {
        // Builds an entry for every question, set to true if its key is in svar; keys in svar that
        // match no question are ignored.
        val svarKart =
            Apnerisiko.Sporsmal.entries.associate { it.nokkel to (it.nokkel in svar) }
        // The level is derived from the total points, so the score must be computed first.
        val poeng = Apnerisiko.poeng(svarKart)
        val nivaa = Apnerisiko.nivaa(poeng)

        val sb = StringBuilder()
        sb.append(ctx.getString(R.string.apne_rapport_overskrift)).append('\n')
        sb
            .append(
                ctx.getString(
                    R.string.apne_rapport_poeng,
                    poeng,
                    ctx.getString(nivaa.etikettRes).lowercase(),
                ),
            ).append('\n')
        sb.append('\n')
        sb.append(ctx.getString(R.string.apne_rapport_svar)).append('\n')
        // Every question is listed in enum order with yes or no, including those not answered.
        for (s in Apnerisiko.Sporsmal.entries) {
            val e = if (s.nokkel in svar) R.string.felles_ja else R.string.felles_nei
            sb
                .append("- ")
                .append(ctx.getString(s.sporsmalRes))
                .append(": ")
                .append(ctx.getString(e))
                .append('\n')
        }

        // Bare netter målt i appen, ikke importerte.
        val egne = netter.filter { !it.erImportert }
        // Without nights measured in the app, the report holds only the questionnaire part and the
        // disclaimer.
        if (egne.isNotEmpty()) {
            sb.append('\n')
            sb.append(ctx.getString(R.string.apne_rapport_maalt)).append('\n')
            sb.append(ctx.getString(R.string.apne_rapport_netter, egne.size)).append('\n')

            // Snittet tas bare over netter med pauser.
            val pausenetter = egne.filter { it.pauseCount > 0 }
            if (pausenetter.isNotEmpty()) {
                // Nights without pauses are excluded so they do not lower the average; per-hour
                // rates of 4.0 and 8.0 give 6.0 over 2 nights.
                val snitt = pausenetter.sumOf { Pusteopphold.perTime(it) } / pausenetter.size
                // The longest pause is taken over all measured nights, while the count shows only
                // the nights that had pauses.
                sb
                    .append(
                        ctx.getString(
                            R.string.apne_rapport_pauser,
                            Format.enDesimal(snitt),
                            pausenetter.size,
                            egne.maxOf { it.longestPauseSec },
                        ),
                    ).append('\n')
                sb.append(ctx.getString(R.string.apne_rapport_pauser_om)).append('\n')
            }
            sb
                .append(
                    ctx.getString(
                        R.string.apne_rapport_score,
                        Format.enDesimal(egne.map { it.snoreScore }.average()),
                    ),
                ).append('\n')

            // Laveste SpO2 blant netter med klokkedata.
            val klokke = egne.filter { it.harKlokkedata }
            // Nights with watch data but no SpO2 value are skipped; the result is null when no
            // value exists.
            val spo = klokke.mapNotNull { it.spo2Min }.minOrNull()
            // The manual findings come only from the pauser parameter, independent of netter; with
            // the default empty list, medMaling is presumably zero and the line below is skipped.
            val manuelle = Nattsammenstilling.pausefunn(pauser)
            // The watch line needs both a lowest SpO2 value and at least one manual pause with a
            // measurement.
            if (spo != null && manuelle.medMaling > 0) {
                sb
                    .append(
                        ctx.getString(
                            R.string.apne_rapport_klokke,
                            spo,
                            manuelle.medFall,
                            manuelle.medMaling,
                        ),
                    ).append('\n')
            }
        }

        sb.append('\n')
        // The disclaimer is appended on every path through apne.
        sb.append(ctx.getString(R.string.apne_ikke_diagnose)).append('\n')
        return sb.toString()
    }

    /**
     * True when the remedy's kind equals KIND_FACTOR.
     */
    fun erFaktor(e: RemedyEffect): Boolean = e.remedy.kind == KIND_FACTOR
}
