package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface RemedyDao {

    /** Aktive tiltak. */
    @Query("SELECT * FROM remedies WHERE active = 1 ORDER BY sortOrder, id")
    fun aktive(): Flow<List<Remedy>>

    /** Alle tiltak (inkl. skjulte). */
    @Query("SELECT * FROM remedies ORDER BY active DESC, sortOrder, id")
    fun alle(): Flow<List<Remedy>>

    /** Alle tiltak som engangsoppslag. */
    @Query("SELECT * FROM remedies ORDER BY active DESC, sortOrder, id")
    suspend fun alleNaa(): List<Remedy>

    /**
     * Same filter and order as aktive(), but read once instead of observed.
     */
    @Query("SELECT * FROM remedies WHERE active = 1 ORDER BY sortOrder, id")
    suspend fun aktiveNaa(): List<Remedy>

    @Query("SELECT COUNT(*) FROM remedies")
    suspend fun antall(): Int

    /**
     * Inserts (id 0 gets a generated id, which is returned) or updates a row whose id already
     * exists (returns -1). An update keeps the remedy's night links; REPLACE would delete the row
     * and cascade them away.
     */
    @Upsert
    suspend fun upsert(remedy: Remedy): Long

    @Query("DELETE FROM remedies WHERE id = :id")
    suspend fun slett(id: Long)

    // --- Koblingen per natt ---

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun kobleTilNatt(kobling: NightRemedy)

    /**
     * If no such link exists, nothing is deleted.
     */
    @Query("DELETE FROM night_remedies WHERE nightId = :nightId AND remedyId = :remedyId")
    suspend fun frakobleNatt(nightId: Long, remedyId: Long)

    /** Tiltak-IDene hukt av for én natt. */
    @Query("SELECT remedyId FROM night_remedies WHERE nightId = :nightId")
    fun remedyIderForNatt(nightId: Long): Flow<List<Long>>

    @Query("SELECT remedyId FROM night_remedies WHERE nightId = :nightId")
    suspend fun remedyIderForNattNaa(nightId: Long): List<Long>

    /**
     * Hver kobling mellom natt og tiltak: tiltakets felter sammen med
     * snorkescoren for natten det er hukt av for.
     */
    @Query("""
        SELECT r.*, n.snoreScore AS score
        FROM night_remedies nr
        INNER JOIN remedies r ON r.id = nr.remedyId
        INNER JOIN nights n ON n.id = nr.nightId
    """)
    /**
     * Returns one row per night-remedy link, so a remedy shows up once for each night it was
     * ticked. A remedy that was never ticked gives no rows. The alias score fills
     * RemedyScoreRow.score.
     */
    suspend fun alleKoblingerMedScore(): List<RemedyScoreRow>
}
