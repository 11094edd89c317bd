package no.quavovia.snorkelogg.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Night::class, Sample::class, Episode::class, Remedy::class, NightRemedy::class, Treningsokt::class, Pustepause::class, Helsemaaling::class],
    version = 8,
    exportSchema = true, // v8: `pausetMs` (total pustepause). Additiv — MIGRASJON_7_8.
    // v7: pauseCount/longestPauseSec regnet om fra pause-tabellen — MIGRASJON_6_7.
    // v6: natt-aggregater (pustepauser, søvnfaser, SpO2, puls),
    // `pause`-tabell (per-pause-nivå) og `helse`-tabell (puls/SpO2). Additive — MIGRASJON_5_6.
    // v5: snorkestilling per prøve (`Sample.stilling`) + aggregater per stilling på
    // night (rygg/side/mage). Additive — MIGRASJON_4_5.
    // v4: Trening-tabell — MIGRASJON_3_4.
    // v3: Night.kilde — valgfritt "kilde"-felt til snorkelnatten.
    // v2: Night.alertCount.
)
abstract class SnorkeDatabase : RoomDatabase() {
    abstract fun nightDao(): NightDao
    abstract fun sampleDao(): SampleDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun remedyDao(): RemedyDao
    abstract fun treningDao(): TreningDao
    abstract fun pauseDao(): PauseDao
    abstract fun helseDao(): HelseDao

    companion object {
        @Volatile private var instans: SnorkeDatabase? = null

        /**
         * Double-checked locking: once the volatile field is set, no lock is taken. The second
         * check inside the lock stops two threads from building two instances.
         */
        fun hent(context: Context): SnorkeDatabase = instans ?: synchronized(this) {
            // Uses applicationContext so the singleton never holds an Activity. Every step from 1
            // to 8 must be listed. No destructive fallback is set, so a missing step stops an
            // older file from opening.
            instans ?: Room.databaseBuilder(context.applicationContext, SnorkeDatabase::class.java, "snorkelogg.db")
                .addMigrations(MIGRASJON_1_2, MIGRASJON_2_3, MIGRASJON_3_4, MIGRASJON_4_5, MIGRASJON_5_6, MIGRASJON_6_7, MIGRASJON_7_8)
                .build()
                .also { instans = it }
        }
    }
}
