package no.quavovia.snorkelogg.sync

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Sovnfase
import java.time.Instant

/**
 * Leser søvn, SpO₂ og puls fra Health Connect.
 */
object Klokkedata {

    // Lesetillatelsene appen ber om: søvnøkter, SpO₂ og puls.
    val TILLATELSER = setOf(
        HealthPermission.getReadPermission(SleepSessionRecord::class),
        HealthPermission.getReadPermission(OxygenSaturationRecord::class),
        HealthPermission.getReadPermission(HeartRateRecord::class),
    )

    /**
     * These are the same strings as in TILLATELSER, checked one by one against the granted set.
     */
    private val SOVN = HealthPermission.getReadPermission(SleepSessionRecord::class)
    private val SPO2 = HealthPermission.getReadPermission(OxygenSaturationRecord::class)
    private val PULS = HealthPermission.getReadPermission(HeartRateRecord::class)

    /** Hvilke av databehovene som brukeren faktisk har gitt. */
    data class Tilgang(val sovn: Boolean, val spo2: Boolean, val puls: Boolean) {
        val noe: Boolean get() = sovn || spo2 || puls
        val alt: Boolean get() = sovn && spo2 && puls
    }

    /** Om Health Connect er tilgjengelig på enheten. */
    enum class Tilstand { KLAR, MANGLER, MAA_OPPDATERES }

    /**
     * Kan appen i det hele tatt snakke med Health Connect.
     */
    fun tilstand(context: Context): Tilstand =
        when (runCatching { HealthConnectClient.getSdkStatus(context) }.getOrNull()) {
            // An exception from getSdkStatus becomes null and falls to MANGLER.
            HealthConnectClient.SDK_AVAILABLE ->
                Tilstand.KLAR
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED ->
                Tilstand.MAA_OPPDATERES
            else ->
                // Ikke tilgjengelig, eller feil ved oppslaget.
                Tilstand.MANGLER
        }

    /**
     * Eneste sted en klient lages. Gir null hvis klienten ikke kan lages.
     */
    private fun klient(context: Context): HealthConnectClient? =
        runCatching { HealthConnectClient.getOrCreate(context) }.getOrNull()

    /**
     * Health Connect sin egen kontrakt for å be om tillatelsene.
     * Kontrakten henter IKKE data; den spør bare om lov.
     */
    fun tillatelsesKontrakt(): ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()

    /**
     * Hvilke av tillatelsene brukeren har gitt.
     */
    suspend fun tilgang(context: Context): Tilgang {
        // Without a client every flag is false, so hentNatt and diagnose stop early.
        val klient = klient(context) ?: return Tilgang(false, false, false)
        // Feil ved oppslaget regnes som at ingen tillatelser er gitt.
        val gitt = runCatching { klient.permissionController.getGrantedPermissions() }
            .getOrDefault(emptySet())
        return Tilgang(SOVN in gitt, SPO2 in gitt, PULS in gitt)
    }

    /** Minst én av tillatelsene er gitt. */
    suspend fun harTillatelse(context: Context): Boolean =
        tilgang(context).noe

    /** Alle tillatelsene er gitt. */
    suspend fun harAlleTillatelser(context: Context): Boolean =
        tilgang(context).alt

    /**
     * Leser natta [nattStart, nattSlutt] (epoke-ms) og gjør den om til
     * Snorkeloggs målinger. Minst én tillatelse må være gitt, ellers er
     * svaret null; det er også null når ingenting ble funnet.
     */
    suspend fun hentNatt(context: Context, nattStart: Long, nattSlutt: Long): Klokkenatt? {
        val klient = klient(context) ?: return null
        val tilgang = tilgang(context)
        if (!tilgang.noe) return null
        // Søket går et stykke utenfor natta, så poster som krysser grensene kommer med.
        val sokevindu = TimeRangeFilter.between(
            Instant.ofEpochMilli(nattStart - SOK_MARGIN_MS),
            Instant.ofEpochMilli(nattSlutt + SOK_MARGIN_MS),
        )
        val maalinger = ArrayList<Helsemaaling>()
        val spo2Verdier = ArrayList<Double>()
        if (tilgang.spo2) {
            // Feil ved lesing gir en tom liste.
            val spo2 = runCatching {
                klient.readRecords(ReadRecordsRequest(OxygenSaturationRecord::class, sokevindu)).records
            }.getOrDefault(emptyList())
            for (p in spo2) {
                val tid = p.time.toEpochMilli()
                // This point margin is narrower than the 3-hour search margin, so points found in
                // between are dropped. Example: for a night starting 23:00, a point at 22:45 is
                // kept and one at 22:15 is not.
                if (!innenfor(nattStart, nattSlutt, tid)) continue
                val verdi = p.percentage.value
                spo2Verdier += verdi
                // tSec is measured from nattStart, so it is negative for points kept from before
                // the night. Type 0 is SpO₂, 1 is pulse and 2 is a sleep phase.
                maalinger += Helsemaaling(nightId = 0, tSec = sek(nattStart, tid), type = Helsetype.SPO2, verdi = verdi.toFloat())
            }
        }

        val pulsVerdier = ArrayList<Long>()
        if (tilgang.puls) {
            val puls = runCatching {
                klient.readRecords(ReadRecordsRequest(HeartRateRecord::class, sokevindu)).records
            }.getOrDefault(emptyList())
            for (r in puls) {
                for (s in r.samples) {
                    val tid = s.time.toEpochMilli()
                    if (!innenfor(nattStart, nattSlutt, tid)) continue
                    pulsVerdier += s.beatsPerMinute
                    maalinger += Helsemaaling(nightId = 0, tSec = sek(nattStart, tid), type = Helsetype.PULS, verdi = s.beatsPerMinute.toFloat())
                }
            }
        }

        var dyp = 0L; var rem = 0L; var lett = 0L; var vaaken = 0L
        if (tilgang.sovn) {
            // Bare økter som overlapper natta.
            val okter = runCatching {
                klient.readRecords(ReadRecordsRequest(SleepSessionRecord::class, sokevindu)).records
            }.getOrDefault(emptyList())
                .filter { it.endTime.toEpochMilli() > nattStart && it.startTime.toEpochMilli() < nattSlutt }
            for (o in okter) {
                // Fasene med positiv lengde, klippet til natta.
                val faser = o.stages.filter { it.endTime.toEpochMilli() > it.startTime.toEpochMilli() }
                // A session whose stages all have zero or negative length is treated as having no
                // stages.
                if (faser.isEmpty()) {
                    // Uten faser regnes den delen av økta som ligger i natta som lett søvn.
                    val a = maxOf(o.startTime.toEpochMilli(), nattStart)
                    val b = minOf(o.endTime.toEpochMilli(), nattSlutt)
                    if (b > a) {
                        lett += b - a
                        // verdi 1 is the light phase code from fase(). Durations are cut to whole
                        // seconds, so 1999 ms becomes 1 s.
                        maalinger += Helsemaaling(nightId = 0, tSec = sek(nattStart, a), varighetSek = ((b - a) / 1000).toInt(), type = Helsetype.SOVNFASE, verdi = 1f)
                    }
                } else for (f in faser) {
                    // Stage types that fase() does not map are skipped and counted in no total.
                    val fase = fase(f.stage) ?: continue
                    val a = maxOf(f.startTime.toEpochMilli(), nattStart)
                    val b = minOf(f.endTime.toEpochMilli(), nattSlutt)
                    val ms = b - a
                    if (ms <= 0) continue
                    // Phase 0 is awake.
                    when (fase) { Sovnfase.LETT -> lett += ms; Sovnfase.DYP -> dyp += ms; Sovnfase.REM -> rem += ms; else -> vaaken += ms }
                    maalinger += Helsemaaling(nightId = 0, tSec = sek(nattStart, a), varighetSek = (ms / 1000).toInt(), type = Helsetype.SOVNFASE, verdi = fase.toFloat())
                }
            }
        }

        // Null here means nothing was found even though access was given. The caller cannot tell
        // this apart from missing access.
        if (maalinger.isEmpty()) return null

        // Typisk avstand mellom SpO₂-målingene i sekunder (medianen), brukt
        // til å regne om antall målinger under 90 % til tid.
        val maaleavstandSek = maalinger
            .filter { it.type == Helsetype.SPO2 }
            .map { it.tSec }
            .sorted()
            .let { t ->
                if (t.size < 2) 60
                else {
                    // The times are sorted first so that each gap is between neighbouring
                    // readings, whatever order the records arrived in.
                    val intervaller = t.zipWithNext { a, b -> b - a }.sorted()
                    // Upper median of the sorted gaps, held to 10–300 s. Example: readings at 0,
                    // 60, 120 and 300 s give gaps 60, 60, 180, so the median is 60 s; a median gap
                    // of 5 s becomes 10 s.
                    intervaller[intervaller.size / 2].coerceIn(MIN_RYTME_SEK, MAKS_RYTME_SEK)
                }
            }
        // This counts every SpO₂ value that was kept, including values up to 30 minutes outside
        // the night. Example: 4 values under 90 with a 60 s median gives 240 s.
        val antallUnder90 = spo2Verdier.count { it < 90.0 }

        // sortedBy is stable, so entries with the same tSec keep the order SpO₂, pulse, sleep.
        return Klokkenatt(
            maalinger = maalinger.sortedBy { it.tSec },
            spo2Min = spo2Verdier.minOrNull()?.roundToInt(),
            spo2Snitt = if (spo2Verdier.isEmpty()) null else spo2Verdier.average().toFloat(),
            spo2Under90Sek = antallUnder90 * maaleavstandSek,
            pulsMin = pulsVerdier.minOrNull()?.toInt(),
            pulsSnitt = if (pulsVerdier.isEmpty()) null else pulsVerdier.average().roundToInt(),
            dypMs = dyp, remMs = rem, lettMs = lett, vaakenMs = vaaken,
        )
    }

    /** Grensene for målingsavstanden i [hentNatt], i sekunder. */
    private const val MAKS_RYTME_SEK = 300
    private const val MIN_RYTME_SEK = 10

    /**
     * Hva diagnosen fant i Health Connect.
     */
    data class Diagnose(
        val tilstand: Tilstand,
        val tilgang: Tilgang,
        val sovnOkter: Int,
        val sovnFaser: Int,
        val spo2Punkter: Int,
        val pulsPunkter: Int,
        /** Slutt på den siste søvnøkta, epoke-ms. */
        val sisteSovn: Long?,
        val dager: Int,
    ) {
        /**
         * sovnFaser is not checked because stages only come from counted sessions.
         */
        val fantNoe: Boolean get() = sovnOkter > 0 || spo2Punkter > 0 || pulsPunkter > 0
    }

    /**
     * Teller hva Health Connect har av søvn, SpO₂ og puls de siste [dager] dagene.
     */
    suspend fun diagnose(context: Context, dager: Int = 7): Diagnose {
        val tilstand = tilstand(context)
        val tilgang = tilgang(context)
        val ingen = Diagnose(
            tilstand = tilstand, tilgang = tilgang,
            sovnOkter = 0, sovnFaser = 0, spo2Punkter = 0, pulsPunkter = 0,
            sisteSovn = null, dager = dager,
        )
        // Uten Health Connect, tillatelser eller klient er det ingenting å telle.
        if (tilstand != Tilstand.KLAR || !tilgang.noe) return ingen
        val klient = klient(context) ?: return ingen

        val naa = System.currentTimeMillis()
        val periode = TimeRangeFilter.between(
            Instant.ofEpochMilli(naa - dager * 86_400_000L),
            Instant.ofEpochMilli(naa),
        )

        var sovnOkter = 0; var sovnFaser = 0; var sisteSovn: Long? = null
        if (tilgang.sovn) {
            val okter = runCatching {
                klient.readRecords(ReadRecordsRequest(SleepSessionRecord::class, periode)).records
            }.getOrDefault(emptyList())
            for (o in okter) {
                // Sessions are counted without filtering. sisteSovn keeps the latest end time.
                sovnOkter++
                sovnFaser += o.stages.size
                val slutt = o.endTime.toEpochMilli()
                if (sisteSovn == null || slutt > sisteSovn) sisteSovn = slutt
            }
        }

        var spo2 = 0
        if (tilgang.spo2) {
            spo2 = runCatching {
                // Each SpO₂ record is one point, so records are counted. Pulse records hold many
                // samples, so their samples are summed.
                klient.readRecords(ReadRecordsRequest(OxygenSaturationRecord::class, periode)).records.size
            }.getOrDefault(0)
        }

        var puls = 0
        if (tilgang.puls) {
            puls = runCatching {
                klient.readRecords(ReadRecordsRequest(HeartRateRecord::class, periode)).records
                    .sumOf { it.samples.size }
            }.getOrDefault(0)
        }

        return Diagnose(tilstand, tilgang, sovnOkter, sovnFaser, spo2, puls, sisteSovn, dager)
    }

    /** Health Connect-fase til appens fase: 0 våken, 1 lett, 2 dyp, 3 REM. */
    private fun fase(hc: Int): Int? = when (hc) {
        SleepSessionRecord.STAGE_TYPE_AWAKE, SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED -> Sovnfase.VAAKEN
        SleepSessionRecord.STAGE_TYPE_SLEEPING, SleepSessionRecord.STAGE_TYPE_LIGHT -> Sovnfase.LETT
        SleepSessionRecord.STAGE_TYPE_DEEP -> Sovnfase.DYP
        SleepSessionRecord.STAGE_TYPE_REM -> Sovnfase.REM
        else -> null
    }

    /** Margen utenfor natta som søket i Health Connect dekker. */
    private const val SOK_MARGIN_MS = 3 * 60 * 60 * 1000L
    private const val PUNKT_MARGIN_MS = 30 * 60 * 1000L   // margin for enkeltmålinger

    private fun innenfor(start: Long, slutt: Long, tid: Long) =
        tid >= start - PUNKT_MARGIN_MS && tid <= slutt + PUNKT_MARGIN_MS

    /**
     * Integer division truncates toward zero, so -1500 ms gives -1 s.
     */
    private fun sek(fra: Long, til: Long) = ((til - fra) / 1000).toInt()

    data class Klokkenatt(
        val maalinger: List<Helsemaaling>,
        val spo2Min: Int?,
        val spo2Snitt: Float?,
        val spo2Under90Sek: Int,
        val pulsMin: Int?,
        val pulsSnitt: Int?,
        val dypMs: Long, val remMs: Long, val lettMs: Long, val vaakenMs: Long,
    ) { val erTom get() = maalinger.isEmpty() }
}
