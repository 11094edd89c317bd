/*
 * Defines the SQLite schema behind SnorkeDatabase: eight tables, where night is the parent row and
 * sample, episode, pause and helse hang off it through nightId, while night_remedy links nights to
 * remedy rows. createOpenHelper hands RoomOpenHelper a delegate that creates, drops, validates and
 * opens the schema at version 8, and the open step switches on the foreign-key enforcement that
 * the cascading deletes depend on. createInvalidationTracker registers the same eight table names
 * so observers hear about writes, and clearAllTables empties all of them in one transaction. Each
 * DAO getter builds its implementation once, bound to this database, and caches it in a volatile
 * field under a lock on this instance.
 */
package no.quavovia.snorkelogg.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SnorkeDatabase_Impl extends SnorkeDatabase {
  // Cached DAO, null until nightDao() first runs. It is volatile so a thread that reads it outside
  // the lock sees a fully constructed object once another thread has stored it. The six fields
  // below follow the same rule for their own getters.
  private volatile NightDao _nightDao;

  private volatile SampleDao _sampleDao;

  private volatile EpisodeDao _episodeDao;

  private volatile RemedyDao _remedyDao;

  private volatile TreningDao _treningDao;

  private volatile PauseDao _pauseDao;

  private volatile HelseDao _helseDao;

  // Builds the helper that owns the SQLite file. All schema work happens in the delegate's
  // callbacks, which RoomOpenHelper invokes when the database is first created, upgraded or
  // opened.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 8 passed to the delegate is the schema version. The two strings after the delegate are
    // the identity hash and the legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table, so they must change together with the SQL below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      // Runs on an empty database. Every statement uses IF NOT EXISTS, so rerunning it over tables
      // that already exist leaves them untouched instead of failing.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Parent table for most others. AUTOINCREMENT means SQLite does not reuse an id after its
        // row is deleted. The columns without NOT NULL (endTime, restRating, notes, weightKg,
        // spo2Min, spo2Snitt, pulsMin, pulsSnitt, kilde) are the only ones that may hold NULL, and
        // the validation map below must mark exactly these as not required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `night` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dateKey` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER, `durationMs` INTEGER NOT NULL, `pausetMs` INTEGER NOT NULL, `snoreScore` REAL NOT NULL, `quietMs` INTEGER NOT NULL, `lightMs` INTEGER NOT NULL, `loudMs` INTEGER NOT NULL, `epicMs` INTEGER NOT NULL, `episodeCount` INTEGER NOT NULL, `avgDb` REAL NOT NULL, `maxDb` REAL NOT NULL, `baselineDb` REAL NOT NULL, `pauseCount` INTEGER NOT NULL, `longestPauseSec` INTEGER NOT NULL, `restRating` INTEGER, `notes` TEXT, `weightKg` REAL, `alertCount` INTEGER NOT NULL, `ryggMs` INTEGER NOT NULL, `sideMs` INTEGER NOT NULL, `mageMs` INTEGER NOT NULL, `ryggSnorkMs` INTEGER NOT NULL, `sideSnorkMs` INTEGER NOT NULL, `mageSnorkMs` INTEGER NOT NULL, `harKlokkedata` INTEGER NOT NULL, `spo2Min` INTEGER, `spo2Snitt` REAL, `spo2Under90Sek` INTEGER NOT NULL, `pulsMin` INTEGER, `pulsSnitt` INTEGER, `sovnDypMs` INTEGER NOT NULL, `sovnRemMs` INTEGER NOT NULL, `sovnLettMs` INTEGER NOT NULL, `sovnVaakenMs` INTEGER NOT NULL, `kilde` TEXT, `synced` INTEGER NOT NULL, `finished` INTEGER NOT NULL)");
        // Non-unique index, so several night rows may share one dateKey. It only speeds up lookups
        // by that column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_night_dateKey` ON `night` (`dateKey`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sample` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nightId` INTEGER NOT NULL, `tSec` INTEGER NOT NULL, `avgDb` REAL NOT NULL, `maxDb` REAL NOT NULL, `level` INTEGER NOT NULL, `stilling` INTEGER NOT NULL, FOREIGN KEY(`nightId`) REFERENCES `night`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // SQLite does not index foreign-key columns on its own. Without this index, every cascade
        // from a deleted night and every per-night query would scan the whole sample table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sample_nightId` ON `sample` (`nightId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nightId` INTEGER NOT NULL, `startSec` INTEGER NOT NULL, `durationSec` INTEGER NOT NULL, `peakDb` REAL NOT NULL, `level` INTEGER NOT NULL, `clipFile` TEXT, FOREIGN KEY(`nightId`) REFERENCES `night`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_nightId` ON `episode` (`nightId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `remedy` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `kind` TEXT NOT NULL, `icon` TEXT NOT NULL, `builtIn` INTEGER NOT NULL, `active` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `note` TEXT)");
        // The composite primary key allows at most one row per (nightId, remedyId) pair, so
        // inserting the same pair again hits a conflict. Deleting either the night or the remedy
        // cascades to the link row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `night_remedy` (`nightId` INTEGER NOT NULL, `remedyId` INTEGER NOT NULL, `detail` TEXT, PRIMARY KEY(`nightId`, `remedyId`), FOREIGN KEY(`nightId`) REFERENCES `night`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`remedyId`) REFERENCES `remedy`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Only remedyId gets its own index. Lookups by nightId are already served by the primary
        // key, whose leading column is nightId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_night_remedy_remedyId` ON `night_remedy` (`remedyId`)");
        // Standalone table with no foreign keys, so clearing or deleting nights never touches its
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trening` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dagKey` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `varighetSek` INTEGER NOT NULL, `program` TEXT NOT NULL, `fullfort` INTEGER NOT NULL, `ovelserGjort` INTEGER NOT NULL, `ovelserTotalt` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_trening_dagKey` ON `trening` (`dagKey`)");
        // spo2Min is the only nullable column here. gispDb and varighetSek must always be
        // supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pause` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nightId` INTEGER NOT NULL, `startSec` INTEGER NOT NULL, `varighetSek` INTEGER NOT NULL, `gispDb` REAL NOT NULL, `spo2Min` INTEGER, FOREIGN KEY(`nightId`) REFERENCES `night`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pause_nightId` ON `pause` (`nightId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `helse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nightId` INTEGER NOT NULL, `tSec` INTEGER NOT NULL, `varighetSek` INTEGER NOT NULL, `type` INTEGER NOT NULL, `verdi` REAL NOT NULL, FOREIGN KEY(`nightId`) REFERENCES `night`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_helse_nightId` ON `helse` (`nightId`)");
        // Bookkeeping table that RoomOpenHelper reads on open to confirm the file matches this
        // schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row. The stored hash must equal the
        // identity hash passed to RoomOpenHelper, or opening the database fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '62676e9d1d6f512a7da8a565c3ec8c51')");
      }

      // Used when the schema is discarded rather than migrated. Every table is dropped, including
      // the children, and IF EXISTS keeps a partly built schema from causing errors.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `night`");
        db.execSQL("DROP TABLE IF EXISTS `sample`");
        db.execSQL("DROP TABLE IF EXISTS `episode`");
        db.execSQL("DROP TABLE IF EXISTS `remedy`");
        db.execSQL("DROP TABLE IF EXISTS `night_remedy`");
        db.execSQL("DROP TABLE IF EXISTS `trening`");
        db.execSQL("DROP TABLE IF EXISTS `pause`");
        db.execSQL("DROP TABLE IF EXISTS `helse`");
        // mCallbacks is null when no callbacks were registered. The indexed loop calls each
        // listener in registration order after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Called after the tables and the master row exist. It only forwards the event to the
      // registered callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, not only the first.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open handle on the database object before the invalidation tracker is
        // initialised with it.
        mDatabase = db;
        // SQLite ships with foreign-key enforcement off, and the setting applies per connection.
        // Without this line the CASCADE rules would not fire and child rows could point at missing
        // nights.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection so that writes to the eight registered
        // tables can reach observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Removes any FTS content-sync triggers before migrations alter tables. None of the tables
      // created here is an FTS table.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares the live schema with the expected one, one table at a time. The result tells
      // RoomOpenHelper whether the file can be used as it is.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The capacity of 40 equals the night table's column count. The TableInfo.Column arguments
        // are name, SQLite type, not-null flag, primary-key position (0 if not part of the key),
        // default value and origin. Here id has position 1 because it alone forms the key.
        final HashMap<String, TableInfo.Column> _columnsNight = new HashMap<String, TableInfo.Column>(40);
        _columnsNight.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("dateKey", new TableInfo.Column("dateKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The false not-null flag mirrors the missing NOT NULL on endTime in the CREATE statement.
        // If the two disagree, validation fails.
        _columnsNight.put("endTime", new TableInfo.Column("endTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("pausetMs", new TableInfo.Column("pausetMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("snoreScore", new TableInfo.Column("snoreScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("quietMs", new TableInfo.Column("quietMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("lightMs", new TableInfo.Column("lightMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("loudMs", new TableInfo.Column("loudMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("epicMs", new TableInfo.Column("epicMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("episodeCount", new TableInfo.Column("episodeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("avgDb", new TableInfo.Column("avgDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("maxDb", new TableInfo.Column("maxDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("baselineDb", new TableInfo.Column("baselineDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("pauseCount", new TableInfo.Column("pauseCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("longestPauseSec", new TableInfo.Column("longestPauseSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("restRating", new TableInfo.Column("restRating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("alertCount", new TableInfo.Column("alertCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("ryggMs", new TableInfo.Column("ryggMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("sideMs", new TableInfo.Column("sideMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("mageMs", new TableInfo.Column("mageMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("ryggSnorkMs", new TableInfo.Column("ryggSnorkMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("sideSnorkMs", new TableInfo.Column("sideSnorkMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("mageSnorkMs", new TableInfo.Column("mageSnorkMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("harKlokkedata", new TableInfo.Column("harKlokkedata", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("spo2Min", new TableInfo.Column("spo2Min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("spo2Snitt", new TableInfo.Column("spo2Snitt", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("spo2Under90Sek", new TableInfo.Column("spo2Under90Sek", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("pulsMin", new TableInfo.Column("pulsMin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("pulsSnitt", new TableInfo.Column("pulsSnitt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("sovnDypMs", new TableInfo.Column("sovnDypMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("sovnRemMs", new TableInfo.Column("sovnRemMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("sovnLettMs", new TableInfo.Column("sovnLettMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("sovnVaakenMs", new TableInfo.Column("sovnVaakenMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("kilde", new TableInfo.Column("kilde", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty because night references no other table. Its children declare the foreign keys
        // instead.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNight = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNight = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag, columns and their sort orders. false matches
        // the plain CREATE INDEX used above.
        _indicesNight.add(new TableInfo.Index("index_night_dateKey", false, Arrays.asList("dateKey"), Arrays.asList("ASC")));
        final TableInfo _infoNight = new TableInfo("night", _columnsNight, _foreignKeysNight, _indicesNight);
        // Reads the columns, foreign keys and indices that actually exist in the file. equals then
        // compares them field by field with the expected description.
        final TableInfo _existingNight = TableInfo.read(db, "night");
        // Returns at the first mismatching table, so the tables after it are not checked in that
        // run.
        if (!_infoNight.equals(_existingNight)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions so the differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "night(no.quavovia.snorkelogg.data.Night).\n"
                  + " Expected:\n" + _infoNight + "\n"
                  + " Found:\n" + _existingNight);
        }
        final HashMap<String, TableInfo.Column> _columnsSample = new HashMap<String, TableInfo.Column>(7);
        _columnsSample.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSample.put("nightId", new TableInfo.Column("nightId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSample.put("tSec", new TableInfo.Column("tSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSample.put("avgDb", new TableInfo.Column("avgDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSample.put("maxDb", new TableInfo.Column("maxDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSample.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSample.put("stilling", new TableInfo.Column("stilling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSample = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. They match the REFERENCES clause in the sample CREATE
        // statement.
        _foreignKeysSample.add(new TableInfo.ForeignKey("night", "CASCADE", "NO ACTION", Arrays.asList("nightId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSample = new HashSet<TableInfo.Index>(1);
        _indicesSample.add(new TableInfo.Index("index_sample_nightId", false, Arrays.asList("nightId"), Arrays.asList("ASC")));
        final TableInfo _infoSample = new TableInfo("sample", _columnsSample, _foreignKeysSample, _indicesSample);
        final TableInfo _existingSample = TableInfo.read(db, "sample");
        if (!_infoSample.equals(_existingSample)) {
          return new RoomOpenHelper.ValidationResult(false, "sample(no.quavovia.snorkelogg.data.Sample).\n"
                  + " Expected:\n" + _infoSample + "\n"
                  + " Found:\n" + _existingSample);
        }
        final HashMap<String, TableInfo.Column> _columnsEpisode = new HashMap<String, TableInfo.Column>(7);
        _columnsEpisode.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("nightId", new TableInfo.Column("nightId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("startSec", new TableInfo.Column("startSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("peakDb", new TableInfo.Column("peakDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("clipFile", new TableInfo.Column("clipFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisode = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEpisode.add(new TableInfo.ForeignKey("night", "CASCADE", "NO ACTION", Arrays.asList("nightId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEpisode = new HashSet<TableInfo.Index>(1);
        _indicesEpisode.add(new TableInfo.Index("index_episode_nightId", false, Arrays.asList("nightId"), Arrays.asList("ASC")));
        final TableInfo _infoEpisode = new TableInfo("episode", _columnsEpisode, _foreignKeysEpisode, _indicesEpisode);
        final TableInfo _existingEpisode = TableInfo.read(db, "episode");
        if (!_infoEpisode.equals(_existingEpisode)) {
          return new RoomOpenHelper.ValidationResult(false, "episode(no.quavovia.snorkelogg.data.Episode).\n"
                  + " Expected:\n" + _infoEpisode + "\n"
                  + " Found:\n" + _existingEpisode);
        }
        // remedy declares no indices or foreign keys, so both sets below stay empty.
        final HashMap<String, TableInfo.Column> _columnsRemedy = new HashMap<String, TableInfo.Column>(8);
        _columnsRemedy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("builtIn", new TableInfo.Column("builtIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemedy.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemedy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemedy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemedy = new TableInfo("remedy", _columnsRemedy, _foreignKeysRemedy, _indicesRemedy);
        final TableInfo _existingRemedy = TableInfo.read(db, "remedy");
        if (!_infoRemedy.equals(_existingRemedy)) {
          return new RoomOpenHelper.ValidationResult(false, "remedy(no.quavovia.snorkelogg.data.Remedy).\n"
                  + " Expected:\n" + _infoRemedy + "\n"
                  + " Found:\n" + _existingRemedy);
        }
        final HashMap<String, TableInfo.Column> _columnsNightRemedy = new HashMap<String, TableInfo.Column>(3);
        // nightId has primary-key position 1 and remedyId has position 2, which matches PRIMARY
        // KEY(nightId, remedyId). Swapping the two positions would fail validation.
        _columnsNightRemedy.put("nightId", new TableInfo.Column("nightId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNightRemedy.put("remedyId", new TableInfo.Column("remedyId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNightRemedy.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Two entries, one for each parent. Both cascade on delete.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNightRemedy = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysNightRemedy.add(new TableInfo.ForeignKey("night", "CASCADE", "NO ACTION", Arrays.asList("nightId"), Arrays.asList("id")));
        _foreignKeysNightRemedy.add(new TableInfo.ForeignKey("remedy", "CASCADE", "NO ACTION", Arrays.asList("remedyId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesNightRemedy = new HashSet<TableInfo.Index>(1);
        _indicesNightRemedy.add(new TableInfo.Index("index_night_remedy_remedyId", false, Arrays.asList("remedyId"), Arrays.asList("ASC")));
        final TableInfo _infoNightRemedy = new TableInfo("night_remedy", _columnsNightRemedy, _foreignKeysNightRemedy, _indicesNightRemedy);
        final TableInfo _existingNightRemedy = TableInfo.read(db, "night_remedy");
        if (!_infoNightRemedy.equals(_existingNightRemedy)) {
          return new RoomOpenHelper.ValidationResult(false, "night_remedy(no.quavovia.snorkelogg.data.NightRemedy).\n"
                  + " Expected:\n" + _infoNightRemedy + "\n"
                  + " Found:\n" + _existingNightRemedy);
        }
        // The trening check has columns and the dagKey index but no foreign keys, as created
        // above.
        final HashMap<String, TableInfo.Column> _columnsTrening = new HashMap<String, TableInfo.Column>(8);
        _columnsTrening.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("dagKey", new TableInfo.Column("dagKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("varighetSek", new TableInfo.Column("varighetSek", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("program", new TableInfo.Column("program", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("fullfort", new TableInfo.Column("fullfort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("ovelserGjort", new TableInfo.Column("ovelserGjort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrening.put("ovelserTotalt", new TableInfo.Column("ovelserTotalt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrening = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrening = new HashSet<TableInfo.Index>(1);
        _indicesTrening.add(new TableInfo.Index("index_trening_dagKey", false, Arrays.asList("dagKey"), Arrays.asList("ASC")));
        final TableInfo _infoTrening = new TableInfo("trening", _columnsTrening, _foreignKeysTrening, _indicesTrening);
        final TableInfo _existingTrening = TableInfo.read(db, "trening");
        if (!_infoTrening.equals(_existingTrening)) {
          return new RoomOpenHelper.ValidationResult(false, "trening(no.quavovia.snorkelogg.data.Treningsokt).\n"
                  + " Expected:\n" + _infoTrening + "\n"
                  + " Found:\n" + _existingTrening);
        }
        // spo2Min is the one column marked nullable, which matches the pause CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPause = new HashMap<String, TableInfo.Column>(6);
        _columnsPause.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPause.put("nightId", new TableInfo.Column("nightId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPause.put("startSec", new TableInfo.Column("startSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPause.put("varighetSek", new TableInfo.Column("varighetSek", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPause.put("gispDb", new TableInfo.Column("gispDb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPause.put("spo2Min", new TableInfo.Column("spo2Min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPause = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPause.add(new TableInfo.ForeignKey("night", "CASCADE", "NO ACTION", Arrays.asList("nightId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPause = new HashSet<TableInfo.Index>(1);
        _indicesPause.add(new TableInfo.Index("index_pause_nightId", false, Arrays.asList("nightId"), Arrays.asList("ASC")));
        final TableInfo _infoPause = new TableInfo("pause", _columnsPause, _foreignKeysPause, _indicesPause);
        final TableInfo _existingPause = TableInfo.read(db, "pause");
        if (!_infoPause.equals(_existingPause)) {
          return new RoomOpenHelper.ValidationResult(false, "pause(no.quavovia.snorkelogg.data.Pustepause).\n"
                  + " Expected:\n" + _infoPause + "\n"
                  + " Found:\n" + _existingPause);
        }
        // The last table checked. Its foreign key and nightId index follow the same per-night
        // pattern as sample.
        final HashMap<String, TableInfo.Column> _columnsHelse = new HashMap<String, TableInfo.Column>(6);
        _columnsHelse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelse.put("nightId", new TableInfo.Column("nightId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelse.put("tSec", new TableInfo.Column("tSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelse.put("varighetSek", new TableInfo.Column("varighetSek", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelse.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelse.put("verdi", new TableInfo.Column("verdi", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHelse = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysHelse.add(new TableInfo.ForeignKey("night", "CASCADE", "NO ACTION", Arrays.asList("nightId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesHelse = new HashSet<TableInfo.Index>(1);
        _indicesHelse.add(new TableInfo.Index("index_helse_nightId", false, Arrays.asList("nightId"), Arrays.asList("ASC")));
        final TableInfo _infoHelse = new TableInfo("helse", _columnsHelse, _foreignKeysHelse, _indicesHelse);
        final TableInfo _existingHelse = TableInfo.read(db, "helse");
        if (!_infoHelse.equals(_existingHelse)) {
          return new RoomOpenHelper.ValidationResult(false, "helse(no.quavovia.snorkelogg.data.Helsemaaling).\n"
                  + " Expected:\n" + _infoHelse + "\n"
                  + " Found:\n" + _existingHelse);
        }
        // Reached only when all eight tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "62676e9d1d6f512a7da8a565c3ec8c51", "a8b8a41740d825f4dfcdddf2a34776c1");
    // Packs the context, file name and schema callback into the helper configuration. A null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the database configuration, so the concrete SQLite helper is chosen
    // by whoever built that configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Both maps are empty because no FTS shadow tables or views exist. The eight names are the
  // tables whose writes are reported to observers, and a table left off this list would change
  // without notifying anyone.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "night","sample","episode","remedy","night_remedy","trening","pause","helse");
  }

  // Deletes every row but keeps the schema.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so the order of the deletes cannot cause a
      // constraint failure partway through.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Deleting night first cascades to sample, episode, night_remedy, pause and helse. The later
      // DELETEs on those tables then find them already empty or nearly so.
      _db.execSQL("DELETE FROM `night`");
      _db.execSQL("DELETE FROM `sample`");
      _db.execSQL("DELETE FROM `episode`");
      // Cascades to night_remedy through its remedyId key.
      _db.execSQL("DELETE FROM `remedy`");
      _db.execSQL("DELETE FROM `night_remedy`");
      _db.execSQL("DELETE FROM `trening`");
      _db.execSQL("DELETE FROM `pause`");
      _db.execSQL("DELETE FROM `helse`");
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction always ends. If setTransactionSuccessful was not
      // reached, the deletes are rolled back.
      super.endTransaction();
      // A full checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller holds an outer transaction,
      // endTransaction leaves it open, so the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports. The database uses
  // this map to check that the converters supplied at build time cover what each DAO needs.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NightDao.class, NightDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SampleDao.class, SampleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EpisodeDao.class, EpisodeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RemedyDao.class, RemedyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TreningDao.class, TreningDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PauseDao.class, PauseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HelseDao.class, HelseDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty set: no auto-migration specs are required by this schema.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so this class adds no automatic migration steps. Any upgrade path to
  // version 8 has to come from migrations supplied elsewhere.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. After the first call, the unlocked read returns the cached DAO
  // without taking the lock.
  @Override
  public NightDao nightDao() {
    if (_nightDao != null) {
      return _nightDao;
    } else {
      // All DAO getters lock on the same instance, so two threads racing on any getter run their
      // creation steps one at a time.
      synchronized(this) {
        // Checked again under the lock because another thread may have stored the DAO between the
        // unlocked read and acquiring the lock. Without this check a second instance could replace
        // the first.
        if(_nightDao == null) {
          _nightDao = new NightDao_Impl(this);
        }
        return _nightDao;
      }
    }
  }

  // Same lazy pattern as nightDao(), guarding _sampleDao. The new SampleDao_Impl receives this
  // database for its queries.
  @Override
  public SampleDao sampleDao() {
    if (_sampleDao != null) {
      return _sampleDao;
    } else {
      synchronized(this) {
        if(_sampleDao == null) {
          _sampleDao = new SampleDao_Impl(this);
        }
        return _sampleDao;
      }
    }
  }

  @Override
  public EpisodeDao episodeDao() {
    if (_episodeDao != null) {
      return _episodeDao;
    } else {
      synchronized(this) {
        if(_episodeDao == null) {
          _episodeDao = new EpisodeDao_Impl(this);
        }
        return _episodeDao;
      }
    }
  }

  // Created on first use like the others. RemedyDao_Impl is bound to this database.
  @Override
  public RemedyDao remedyDao() {
    if (_remedyDao != null) {
      return _remedyDao;
    } else {
      synchronized(this) {
        if(_remedyDao == null) {
          _remedyDao = new RemedyDao_Impl(this);
        }
        return _remedyDao;
      }
    }
  }

  @Override
  public TreningDao treningDao() {
    if (_treningDao != null) {
      return _treningDao;
    } else {
      synchronized(this) {
        if(_treningDao == null) {
          _treningDao = new TreningDao_Impl(this);
        }
        return _treningDao;
      }
    }
  }

  // Returns the single cached PauseDao_Impl. It is built at most once per database instance.
  @Override
  public PauseDao pauseDao() {
    if (_pauseDao != null) {
      return _pauseDao;
    } else {
      synchronized(this) {
        if(_pauseDao == null) {
          _pauseDao = new PauseDao_Impl(this);
        }
        return _pauseDao;
      }
    }
  }

  // The last lazily cached DAO. The volatile field and the lock together ensure that each thread
  // gets the same HelseDao_Impl.
  @Override
  public HelseDao helseDao() {
    if (_helseDao != null) {
      return _helseDao;
    } else {
      synchronized(this) {
        if(_helseDao == null) {
          _helseDao = new HelseDao_Impl(this);
        }
        return _helseDao;
      }
    }
  }
}
