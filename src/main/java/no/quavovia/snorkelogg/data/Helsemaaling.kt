package no.quavovia.snorkelogg.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Enkeltmåling fra klokka: SpO₂, puls eller sovnfase.
 *
 * Én rad per målepunkt.
 */
@Entity(
    tableName = "helsemaaling",
    foreignKeys = [ForeignKey(
        entity = Night::class, parentColumns = ["id"],
        childColumns = ["nightId"], onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("nightId")],
)
/**
 * Measurements are deleted together with their night. The nightId index lets that cascade and
 * per-night lookups avoid scanning the whole table.
 */
data class Helsemaaling(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nightId: Long,
    /** Tidspunkt i sekunder. */
    val tSec: Int,
    /** Varighet i sekunder, 0 hvis ikke oppgitt. */
    val varighetSek: Int = 0,
    /** Måletype, se [Helsetype]. */
    val type: Int,
    val verdi: Float,
)
