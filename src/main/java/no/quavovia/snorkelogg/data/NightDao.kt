/*
 * Room access to the night table, with reads either as Flows that emit again when the table
 * changes or as one-shot suspend calls. Most reads see only rows with finished = 1, so a night
 * still being recorded is reached only through uferdige or by id. Sync reads a batch with
 * usynkroniserte and then flags it with merkSynkronisert. nullstillKlokkedata sets synced back to
 * 0, so the cleared nights come up in later batches.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface NightDao {
    /**
     * Returns the row id that Room generated for the new night.
     */
    @Insert
    suspend fun insert(night: Night): Long

    @Update
    suspend fun update(night: Night)

    /**
     * Counts only finished nights. A night still recording has finished = 0 and is left out.
     */
    @Query("SELECT COUNT(*) FROM night WHERE finished = 1")
    fun antallNetter(): Flow<Int>

    /**
     * Only nights with harKlokkedata = 1 are cleared, and they are synced again. Returns the number
     * of rows changed.
     */
    @Query(
        """
        UPDATE night SET
            harKlokkedata = 0, spo2Min = NULL, spo2Snitt = NULL, spo2Under90Sek = 0,
            pulsMin = NULL, pulsSnitt = NULL,
            sovnDypMs = 0, sovnRemMs = 0, sovnLettMs = 0, sovnVaakenMs = 0,
            synced = 0
        WHERE harKlokkedata = 1
        """
    )
    suspend fun nullstillKlokkedata(): Int

    @Query("SELECT * FROM night WHERE id = :id")
    fun byIdFlow(id: Long): Flow<Night?>

    @Query("SELECT * FROM night WHERE id = :id")
    suspend fun byId(id: Long): Night?

    @Query("SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC")
    fun alleFerdige(): Flow<List<Night>>

    @Query("SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC")
    suspend fun alleFerdigeListe(): List<Night>

    @Query("SELECT startTime FROM night")
    suspend fun alleStarttider(): List<Long>

    @Query("SELECT dateKey FROM night")
    suspend fun alleDatoNokler(): List<String>

    @Query("SELECT * FROM night WHERE finished = 1 AND startTime >= :fra ORDER BY startTime ASC")
    fun fraOgMed(fra: Long): Flow<List<Night>>

    @Query("SELECT * FROM night WHERE finished = 0")
    suspend fun uferdige(): List<Night>

    @Query("SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC LIMIT :n")
    fun siste(n: Int): Flow<List<Night>>

    @Query("SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC LIMIT 1")
    suspend fun sisteFerdige(): Night?

    @Query("DELETE FROM night WHERE id = :id")
    suspend fun slett(id: Long)

    /**
     * Oldest first and at most 50 per call, so a backlog takes repeated calls, and a batch that is
     * not marked comes back again.
     */
    @Query("SELECT * FROM night WHERE finished = 1 AND synced = 0 ORDER BY startTime ASC LIMIT 50")
    suspend fun usynkroniserte(): List<Night>

    @Query("UPDATE night SET synced = 1 WHERE id IN (:ids)")
    suspend fun merkSynkronisert(ids: List<Long>)

    /**
     * Returns the number of nights deleted; their Helsemaaling and night_remedy rows go with them
     * by cascade.
     */
    @Query("DELETE FROM night WHERE kilde = :kilde")
    suspend fun slettMedKilde(kilde: String): Int
}
