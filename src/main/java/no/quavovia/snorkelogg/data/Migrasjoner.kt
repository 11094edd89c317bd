/*
 * Schema migrations that carry an existing database from version 1 up to 8, one object per step,
 * each changing tables with plain SQL on the SupportSQLiteDatabase it is given. Most steps only
 * add columns with defaults or create tables, so old rows stay valid without being rewritten. The
 * 6→7 step is different: it recomputes night aggregates from the pause rows that the 5→6 step
 * created. A database several versions behind goes through each step in turn; for example, version
 * 5 runs 5→6, 6→7 and 7→8, so every step can rely on the tables made by the earlier ones.
 */
package no.quavovia.snorkelogg.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** 1→2: `alertCount` på night. */
val MIGRASJON_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite can only add a NOT NULL column if it has a default, so existing rows get 0.
        db.execSQL("ALTER TABLE night ADD COLUMN alertCount INTEGER NOT NULL DEFAULT 0")
    }
}

/** 2→3: `kilde` — valgfritt "kilde"-felt til snorkelnatten (`kilde TEXT DEFAULT NULL`). */
val MIGRASJON_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The column is nullable, so existing nights read as having no kilde rather than an empty
        // value.
        db.execSQL("ALTER TABLE night ADD COLUMN kilde TEXT DEFAULT NULL")
    }
}

/** 3→4: Trening-tabell. */
val MIGRASJON_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Table, column and index names must match what Room expects for Trening, or validation
        // fails when the database opens.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS trening (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                dagKey TEXT NOT NULL,
                startTime INTEGER NOT NULL,
                varighetSek INTEGER NOT NULL,
                program TEXT NOT NULL,
                fullfort INTEGER NOT NULL,
                ovelserGjort INTEGER NOT NULL,
                ovelserTotalt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // IF NOT EXISTS on both the table and the index lets this step finish even if they are
        // already present.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trening_dagKey ON trening(dagKey)")
    }
}

/**
 * 4→5: snorkestilling per prøve (`sample.stilling`, -1 = ukjent) og tid per stilling
 * på night (rygg/side/mage, totalt og med snorking).
 * Additive kolonner med DEFAULT.
 */
val MIGRASJON_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // All six columns start at 0 for existing nights, so old nights show no time per sleeping
        // position.
        listOf("ryggMs", "sideMs", "mageMs", "ryggSnorkMs", "sideSnorkMs", "mageSnorkMs").forEach { kol ->
            db.execSQL("ALTER TABLE night ADD COLUMN $kol INTEGER NOT NULL DEFAULT 0")
        }
        // Existing samples get -1, the same "unknown" value that Sample uses by default.
        db.execSQL("ALTER TABLE sample ADD COLUMN stilling INTEGER NOT NULL DEFAULT -1")
    }
}

/**
 * 5→6: klokkedata.
 *  - night: natt-aggregater (pustepauser/SpO2/puls/søvnfaser) og `harKlokkedata`-flagget.
 *  - pause: per-pause-nivå.
 *  - helse: puls/SpO2-verdier over natten (Helsemaaling).
 * Additive med DEFAULT.
 */
val MIGRASJON_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing nights get 0 here, which marks them as nights without watch data.
        db.execSQL("ALTER TABLE night ADD COLUMN harKlokkedata INTEGER NOT NULL DEFAULT 0")
        // These counters start at 0; the 6→7 step later recomputes them for nights that have pause
        // rows.
        db.execSQL("ALTER TABLE night ADD COLUMN pauseCount INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE night ADD COLUMN longestPauseSec INTEGER NOT NULL DEFAULT 0")
        // Nullable aggregates default to NULL, so older nights read as having no watch data rather
        // than a value of 0.
        db.execSQL("ALTER TABLE night ADD COLUMN spo2Min INTEGER DEFAULT NULL")
        db.execSQL("ALTER TABLE night ADD COLUMN spo2Snitt REAL DEFAULT NULL")
        // Unlike spo2Min and spo2Snitt, this total is NOT NULL, so nights without readings report
        // 0 seconds below 90.
        db.execSQL("ALTER TABLE night ADD COLUMN spo2Under90Sek INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE night ADD COLUMN pulsMin INTEGER DEFAULT NULL")
        db.execSQL("ALTER TABLE night ADD COLUMN pulsSnitt INTEGER DEFAULT NULL")
        // The four sleep-phase durations start at 0 for every existing night.
        listOf("sovnDypMs", "sovnRemMs", "sovnLettMs", "sovnVaakenMs").forEach { kol ->
            db.execSQL("ALTER TABLE night ADD COLUMN $kol INTEGER NOT NULL DEFAULT 0")
        }
        // The foreign key and index must match the Pustepause entity exactly. ON DELETE CASCADE removes
        // pauses along with their night.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS pause (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                nightId INTEGER NOT NULL,
                startSec INTEGER NOT NULL,
                varighetSek INTEGER NOT NULL,
                gispDb REAL NOT NULL,
                spo2Min INTEGER DEFAULT NULL,
                FOREIGN KEY(nightId) REFERENCES night(id) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // The index on nightId backs the per-night lookups and the cascading deletes on pause.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_pause_nightId ON pause(nightId)")
        // Same layout and cascade as pause; the columns match those the Helsemaaling INSERT
        // writes.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS helse (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                nightId INTEGER NOT NULL,
                tSec INTEGER NOT NULL,
                varighetSek INTEGER NOT NULL,
                type INTEGER NOT NULL,
                verdi REAL NOT NULL,
                FOREIGN KEY(nightId) REFERENCES night(id) ON DELETE CASCADE
            )
            """.trimIndent()
        )
        // Serves the nightId filter that every helse read uses.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_helse_nightId ON helse(nightId)")
    }
}

/**
 * 6→7: Regner om `pauseCount`/`longestPauseSec` fra pause-tabellen, bare med pauser
 * på 10–90 s, for natter som har pauser.
 */
val MIGRASJON_6_7 = object : Migration(6, 7) {
    // Only the two aggregate columns of night change; the pause rows themselves are left as they
    // are.
    override fun migrate(db: SupportSQLiteDatabase) {
        // BETWEEN is inclusive. For example, pauses of 5, 10, 40 and 95 s give pauseCount 2 and
        // longestPauseSec 40. If every pause is outside 10–90, COALESCE sets both to 0. Nights
        // with no pause rows keep their old values because of the EXISTS filter.
        db.execSQL(
            """
            UPDATE night SET
                pauseCount = (
                    SELECT COUNT(*) FROM pause
                    WHERE pause.nightId = night.id
                      AND pause.varighetSek BETWEEN 10 AND 90
                ),
                longestPauseSec = COALESCE((
                    SELECT MAX(pause.varighetSek) FROM pause
                    WHERE pause.nightId = night.id
                      AND pause.varighetSek BETWEEN 10 AND 90
                ), 0)
            WHERE EXISTS (SELECT 1 FROM pause WHERE pause.nightId = night.id)
            """.trimIndent()
        )
    }
}

/** 7→8: Ny `pausetMs`-kolonne (total pustepause i natten). */
val MIGRASJON_7_8 = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // NOT NULL with DEFAULT 0, so nights from before version 8 show no total pause time.
        db.execSQL("ALTER TABLE night ADD COLUMN pausetMs INTEGER NOT NULL DEFAULT 0")
    }
}
