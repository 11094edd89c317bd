/*
 * Room access to the helsemalinger table. It bulk-inserts rows, reads a night's measurements in
 * time order (all, by type, or as a Flow), counts every row, and deletes rows for one night or for
 * all nights.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HelseDao {
    @Insert
    suspend fun insertAll(maalinger: List<Helsemaaling>)

    @Query("SELECT * FROM helsemalinger WHERE nightId = :nightId ORDER BY tEpochMs")
    suspend fun forNatt(nightId: Long): List<Helsemaaling>

    @Query("SELECT * FROM helsemalinger WHERE nightId = :nightId AND type = :type ORDER BY tEpochMs")
    suspend fun forNattOgType(nightId: Long, type: Int): List<Helsemaaling>

    /**
     * Sorted by type and then by time, so each type's series arrives as one contiguous,
     * time-ordered run.
     */
    @Query("SELECT * FROM helsemalinger WHERE nightId = :nightId ORDER BY type, tEpochMs")
    fun forNattFlow(nightId: Long): Flow<List<Helsemaaling>>

    @Query("SELECT COUNT(*) FROM helsemalinger")
    suspend fun antall(): Int

    @Query("DELETE FROM helsemalinger WHERE nightId = :nightId")
    suspend fun slettForNatt(nightId: Long)

    @Query("DELETE FROM helsemalinger")
    suspend fun slettAlt()
}
