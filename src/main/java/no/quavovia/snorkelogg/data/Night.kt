/*
 * Room entity holding one night's summary: timing, pauses, snore-level buckets, sleeping-position
 * breakdown, optional watch readings and sleep phases. Derived getters compute its import status,
 * measured time and whether position or phase data exist; they are not stored as columns.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The dateKey index is not unique, so several nights may share one dateKey.
 */
@Entity(tableName = "night", indices = [Index("dateKey")])
data class Night(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dateKey: String,
    val startTime: Long,
    val endTime: Long? = null,
    val durationMs: Long = 0,
    val pausetMs: Long = 0,
    val snoreScore: Double = 0.0,
    val quietMs: Long = 0,
    val lightMs: Long = 0,
    val loudMs: Long = 0,
    val epicMs: Long = 0,
    val episodeCount: Int = 0,
    val avgDb: Float = 0f,
    val maxDb: Float = 0f,
    val baselineDb: Float = 0f,
    val pauseCount: Int = 0,
    val longestPauseSec: Int = 0,
    val restRating: Int? = null,
    val notes: String? = null,
    val weightKg: Double? = null,
    val alertCount: Int = 0,
    // stillingsfordeling (ms) — rygg/side/mage
    val ryggMs: Long = 0,
    val sideMs: Long = 0,
    val mageMs: Long = 0,
    // snork (ms) per stilling
    val ryggSnorkMs: Long = 0,
    val sideSnorkMs: Long = 0,
    val mageSnorkMs: Long = 0,
    // Klokkedata — null/default = ingen klokkedata denne natten
    val harKlokkedata: Boolean = false,
    val spo2Min: Int? = null,
    val spo2Snitt: Float? = null,
    val spo2Under90Sek: Int = 0,
    val pulsMin: Int? = null,
    val pulsSnitt: Int? = null,
    // Søvnfaser i ms (dyp/REM/lett/våken)
    val sovnDypMs: Long = 0,
    val sovnRemMs: Long = 0,
    val sovnLettMs: Long = 0,
    val sovnVaakenMs: Long = 0,
    // Kilde: null = livelogget i denne appen, ellers importert
    val kilde: String? = null,
    val synced: Boolean = false,
    val finished: Boolean = false
) {
    /**
     * Any non-null kilde counts as imported, including an empty string.
     */
    val erImportert: Boolean get() = kilde != null
    // målt tid — varighet minus pauser, aldri negativ
    val maaltMs: Long get() = (durationMs - pausetMs).coerceAtLeast(0)
    /**
     * All three position totals at their default of zero means no position data.
     */
    val harStillingsdata: Boolean get() = ryggMs + sideMs + mageMs > 0
    /**
     * Awake time is left out, so a night with only sovnVaakenMs = 3600000 and the other phases at
     * zero still reports false.
     */
    val harSovnfaser: Boolean get() = sovnDypMs + sovnRemMs + sovnLettMs > 0
}
