/*
 * Room data access for the trening table of logged workout sessions: insert, per-day counts, day
 * keys, listing and deletion by id; Flow queries re-emit on table changes, suspend ones read once.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TreningDao {
    @Insert
    suspend fun insert(okt: Treningsokt): Long

    @Query("SELECT COUNT(*) FROM trening WHERE dagKey = :dag")
    fun antallForDag(dag: String): Flow<Int>

    /**
     * One row per session, so a day with several sessions repeats; ordering is by string
     * comparison of dagKey.
     */
    @Query("SELECT dagKey FROM trening ORDER BY dagKey ASC")
    suspend fun dagerMedOkt(): List<String>

    @Query("SELECT * FROM trening ORDER BY startTime DESC")
    fun alle(): Flow<List<Treningsokt>>

    @Query("SELECT * FROM trening ORDER BY startTime DESC")
    suspend fun alleNaa(): List<Treningsokt>

    @Query("DELETE FROM trening WHERE id = :id")
    suspend fun slett(id: Long)
}
