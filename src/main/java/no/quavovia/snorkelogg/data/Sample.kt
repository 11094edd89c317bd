/*
 * Room entity holding one timed sound-level reading within a night. Each row points to a Night
 * through nightId.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a Night also deletes its samples through the cascade. The nightId index serves the
 * per-night queries.
 */
@Entity(
    tableName = "sample",
    foreignKeys = [ForeignKey(
        entity = Night::class,
        parentColumns = ["id"],
        childColumns = ["nightId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("nightId")],
)
data class Sample(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nightId: Long,
    val tSec: Int,
    val avgDb: Float,
    val maxDb: Float,
    val level: Int,
    /** Snorkestilling (Stilling-konstantene). -1 = ukjent. */
    val stilling: Int = -1,
)
