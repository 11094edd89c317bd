/*
 * Room access to a night's breathing pauses, read in tSec order either as a Flow or once, with
 * SpO₂ written one pause at a time.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PauseDao {
    @Insert
    suspend fun insertAll(pauser: List<Pustepause>)

    @Query("SELECT * FROM pustepause WHERE nightId = :nightId ORDER BY tSec ASC")
    fun forNattFlow(nightId: Long): Flow<List<Pustepause>>

    @Query("SELECT * FROM pustepause WHERE nightId = :nightId ORDER BY tSec ASC")
    suspend fun forNatt(nightId: Long): List<Pustepause>

    @Query("UPDATE pustepause SET spo2 = :spo2 WHERE id = :id")
    suspend fun settSpo2(id: Long, spo2: Int?)

    /**
     * Has no WHERE clause, so it clears SpO₂ on the pauses of every night.
     */
    @Query("UPDATE pustepause SET spo2 = NULL")
    suspend fun nullstillSpo2()
}
