/*
 * Room access for samples: a bulk insert, and reads of one night's samples in tSec order, either
 * as a one-off list or as a Flow.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SampleDao {
    @Insert
    suspend fun insertAll(samples: List<Sample>)

    @Query("SELECT * FROM sample WHERE nightId = :nightId ORDER BY tSec")
    suspend fun forNatt(nightId: Long): List<Sample>

    /**
     * Same query as forNatt, but it emits again when the table changes.
     */
    @Query("SELECT * FROM sample WHERE nightId = :nightId ORDER BY tSec")
    fun forNattFlow(nightId: Long): Flow<List<Sample>>
}
