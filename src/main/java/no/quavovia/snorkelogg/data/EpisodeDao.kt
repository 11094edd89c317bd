/*
 * Room access to the episodes table. It inserts episodes, picks a night's strongest ones, streams
 * a night's episodes in time order as a Flow, and finds, sets or clears the clip file name on
 * episodes.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface EpisodeDao {
    @Insert
    suspend fun insert(episode: Episode): Long

    /**
     * Strongest first: highest level, with ties broken by peak dB, returning at most n rows.
     */
    @Query("SELECT * FROM episodes WHERE nightId = :nightId ORDER BY level DESC, peakDb DESC LIMIT :n")
    suspend fun topp(nightId: Long, n: Int): List<Episode>

    @Query("SELECT * FROM episodes WHERE nightId = :nightId ORDER BY startSec")
    fun forNattFlow(nightId: Long): Flow<List<Episode>>

    @Query("SELECT * FROM episodes WHERE clipFile IS NOT NULL")
    suspend fun medKlipp(): List<Episode>

    @Query("SELECT * FROM episodes WHERE nightId = :nightId AND clipFile IS NOT NULL ORDER BY startSec DESC")
    suspend fun klippForNatt(nightId: Long): List<Episode>

    @Query("UPDATE episodes SET clipFile = :fil WHERE id = :id")
    suspend fun settKlipp(id: Long, fil: String)

    /**
     * Clears only the stored file name; the clip file itself is not touched here.
     */
    @Query("UPDATE episodes SET clipFile = NULL WHERE id = :id")
    suspend fun fjernKlippreferanse(id: Long)
}
