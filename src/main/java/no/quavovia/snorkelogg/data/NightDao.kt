package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface NightDao {
    @Insert
    suspend fun insert(night: Night): Long

    @Update
    suspend fun update(night: Night)

    /**
     * Counts only finished nights. A night still recording has a null endedAt and is left out.
     */
    @Query("SELECT COUNT(*) FROM night WHERE endedAt IS NOT NULL")
    fun antallNetter(): Flow<Int>

    /**
     * Only nights whose importKilde is 'balanse2' are cleared. Returns the number of rows changed.
     */
    @Query("UPDATE night SET klokkeTidsvindu = NULL, klokkeJstOffset = NULL WHERE importKilde = 'balanse2'")
    suspend fun nullstillKlokkedata(): Int

    @Query("SELECT * FROM night WHERE id = :id")
    fun byIdFlow(id: Long): Flow<Night?>

    @Query("SELECT * FROM night WHERE id = :id")
    suspend fun byId(id: Long): Night?

    @Query("SELECT * FROM night WHERE endedAt IS NOT NULL ORDER BY startedAt DESC")
    fun alleFerdige(): Flow<List<Night>>

    @Query("SELECT * FROM night WHERE endedAt IS NOT NULL ORDER BY startedAt DESC")
    suspend fun alleFerdigeListe(): List<Night>

    /**
     * Unlike the other lists, this one also includes unfinished nights.
     */
    @Query("SELECT startedAt FROM night ORDER BY startedAt")
    suspend fun alleStarttider(): List<Long>

    @Query("SELECT dato FROM night WHERE endedAt IS NOT NULL")
    suspend fun alleDatoNokler(): List<String>

    @Query("SELECT * FROM night WHERE startedAt >= :fra ORDER BY startedAt ASC")
    fun fraOgMed(fra: Long): Flow<List<Night>>

    @Query("SELECT * FROM night WHERE endedAt IS NULL")
    suspend fun uferdige(): List<Night>

    @Query("SELECT * FROM night WHERE endedAt IS NOT NULL ORDER BY startedAt DESC LIMIT :n")
    fun siste(n: Int): Flow<List<Night>>

    @Query("SELECT * FROM night WHERE endedAt IS NOT NULL ORDER BY startedAt DESC LIMIT 1")
    suspend fun sisteFerdige(): Night?

    @Query("DELETE FROM night WHERE id = :id")
    suspend fun slett(id: Long)

    /**
     * Nights still in progress are never returned, so a night is not synced until it has ended.
     */
    @Query("SELECT * FROM night WHERE synkronisert = 0 AND endedAt IS NOT NULL")
    suspend fun usynkroniserte(): List<Night>

    @Query("UPDATE night SET synkronisert = 1 WHERE id IN (:ids)")
    suspend fun merkSynkronisert(ids: List<Long>)

    /**
     * Measurements, pauses linked by cascade and remedy links are removed with each deleted night.
     * Returns the number of nights deleted.
     */
    @Query("DELETE FROM night WHERE importKilde = :kilde")
    suspend fun slettMedKilde(kilde: String): Int
}
