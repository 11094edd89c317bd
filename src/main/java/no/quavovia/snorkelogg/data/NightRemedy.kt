/*
 * Join rows linking nights to remedies, one row per pair because both ids form the primary key,
 * with optional detail text.
 */
package no.quavovia.snorkelogg.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a night or a remedy deletes its links.
 */
@Entity(
    tableName = "night_remedy",
    primaryKeys = ["nightId", "remedyId"],
    foreignKeys = [
        ForeignKey(entity = Night::class, parentColumns = ["id"], childColumns = ["nightId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Remedy::class, parentColumns = ["id"], childColumns = ["remedyId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("remedyId")]
)
data class NightRemedy(
    val nightId: Long,
    val remedyId: Long,
    val detail: String? = null,
)
