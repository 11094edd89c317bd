package no.quavovia.snorkelogg.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** En snorkeepisode i en natt. */
@Entity(tableName = "episodes")
data class Episode(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(index = true) val nightId: Long,
    val startSec: Int,
    val durationSec: Int,
    val peakDb: Float,
    val level: Int,
    /** Filnavn for lydklippet, eller null hvis det ikke finnes. */
    val clipFile: String? = null,
)
