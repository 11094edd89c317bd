package no.quavovia.snorkelogg.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** En loggført treningsøkt. */
@Entity(tableName = "trening")
data class Treningsokt(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dagKey: String,
    val startTime: Long,
    val varighetSek: Int,
    val program: String,
    val fullfort: Boolean,
    val ovelserGjort: Int,
    val ovelserTotalt: Int,
)
