package no.quavovia.snorkelogg.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Et tiltak/middel brukeren kan huke av for en natt.
 * kind lagres som ren tekst; icon er en symbol-id.
 */
@Entity(tableName = "remedies")
data class Remedy(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val kind: String,
    val icon: String = "star",
    val builtIn: Boolean = false,
    val active: Boolean = true,
    val sortOrder: Int = 0,
    val note: String? = null
)
