/*
 * Stores Night records in the SQLite table night through Room and reads them back, offering each
 * operation as a suspending coroutine call or as a Flow. Writes use four paths: a cached insert
 * adapter, an update adapter that rewrites all forty columns by id, three shared SQL statements,
 * and one statement built per call for a variable list of ids. Each write runs in its own
 * transaction on Room's transaction path. One-shot reads run a pooled query once, turn the rows
 * into objects and release the query; Flow reads keep their query and run it again whenever the
 * night table changes. Every read maps the same forty columns by name and passes them by position
 * to the Night constructor, so the column lists, bind indices and constructor order must stay in
 * step.
 */
package no.quavovia.snorkelogg.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * The suppression only hides compiler warnings about the raw and older library calls used below;
 * it has no effect at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NightDao_Impl implements NightDao {
  // The database that every statement here is compiled against. It also owns the transactions and
  // the invalidation tracking that wakes the Flow queries after a write to night.
  private final RoomDatabase __db;

  // Holds the INSERT text and the bind logic that copies one Night into the forty parameters. It
  // is used only by insert.
  private final EntityInsertionAdapter<Night> __insertionAdapterOfNight;

  // Holds the UPDATE text that matches a row by id. Its bind logic fills forty column values plus
  // the id for the WHERE clause, forty-one parameters in all.
  private final EntityDeletionOrUpdateAdapter<Night> __updateAdapterOfNight;

  // Shared statement that wipes clock-derived columns on every row flagged with clock data. Each
  // use is bracketed by acquire and release, so the compiled statement can be reused by later
  // calls.
  private final SharedSQLiteStatement __preparedStmtOfNullstillKlokkedata;

  // Shared statement that deletes one row by id. The id is bound freshly on every call to slett,
  // so a value left from an earlier call is never reused.
  private final SharedSQLiteStatement __preparedStmtOfSlett;

  // Shared statement that deletes every row whose kilde equals the bound text. Rows with a NULL
  // kilde can never match, because NULL compared with = is never true in SQL.
  private final SharedSQLiteStatement __preparedStmtOfSlettMedKilde;

  // Only builds the adapter and statement objects here. The SQL text is supplied through each
  // createQuery override, and the library asks for it when a statement is first needed, so
  // construction does no database work.
  public NightDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter pairs the SQL below with a bind method. The insert method asks it to run
    // once per Night and hand back the new row id.
    this.__insertionAdapterOfNight = new EntityInsertionAdapter<Night>(__db) {
      @Override
      protected String createQuery() {
        // Parameter order here fixes the bind indices below: position 1 is id, 2 is dateKey, and
        // so on up to 40 for finished. nullif(?, 0) turns a bound id of 0 into NULL, so a new
        // Night built with id 0 is stored without an explicit key and the database picks one. OR
        // ABORT makes a constraint failure throw instead of silently replacing or skipping the
        // row.
        return "INSERT OR ABORT INTO `night` (`id`,`dateKey`,`startTime`,`endTime`,`durationMs`,`pausetMs`,`snoreScore`,`quietMs`,`lightMs`,`loudMs`,`epicMs`,`episodeCount`,`avgDb`,`maxDb`,`baselineDb`,`pauseCount`,`longestPauseSec`,`restRating`,`notes`,`weightKg`,`alertCount`,`ryggMs`,`sideMs`,`mageMs`,`ryggSnorkMs`,`sideSnorkMs`,`mageSnorkMs`,`harKlokkedata`,`spo2Min`,`spo2Snitt`,`spo2Under90Sek`,`pulsMin`,`pulsSnitt`,`sovnDypMs`,`sovnRemMs`,`sovnLettMs`,`sovnVaakenMs`,`kilde`,`synced`,`finished`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Night entity) {
        // Bound as a plain long. The nullif in the SQL decides whether it is used: 0 becomes NULL,
        // while any other value, such as 42, is stored as given.
        statement.bindLong(1, entity.getId());
        // dateKey is bound without a null check, so the Night passed in must carry a non-null
        // dateKey. The Android SQLite binding refuses a null string here.
        statement.bindString(2, entity.getDateKey());
        statement.bindLong(3, entity.getStartTime());
        // endTime is a boxed Long. A null becomes SQL NULL at index 4, so a Night without an end
        // time reads back as null instead of 0.
        if (entity.getEndTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getEndTime());
        }
        // The duration and pause times at indices 5 and 6 are plain longs with no null case; they
        // are always written as numbers, 0 included.
        statement.bindLong(5, entity.getDurationMs());
        statement.bindLong(6, entity.getPausetMs());
        // snoreScore is bound as a double, and every read in this class uses getDouble for it, so
        // it round-trips at full precision.
        statement.bindDouble(7, entity.getSnoreScore());
        statement.bindLong(8, entity.getQuietMs());
        statement.bindLong(9, entity.getLightMs());
        statement.bindLong(10, entity.getLoudMs());
        statement.bindLong(11, entity.getEpicMs());
        statement.bindLong(12, entity.getEpisodeCount());
        // avgDb, maxDb and baselineDb are bound with bindDouble but read back with getFloat.
        // Widening a float to a double and narrowing it back returns the same float, so stored
        // values come back unchanged.
        statement.bindDouble(13, entity.getAvgDb());
        statement.bindDouble(14, entity.getMaxDb());
        statement.bindDouble(15, entity.getBaselineDb());
        // pauseCount and longestPauseSec are always-present integers, widened to long for binding
        // at indices 16 and 17.
        statement.bindLong(16, entity.getPauseCount());
        statement.bindLong(17, entity.getLongestPauseSec());
        // restRating is optional: null goes in as SQL NULL, and the readers map NULL back to a
        // null Integer.
        if (entity.getRestRating() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getRestRating());
        }
        // notes is optional text. It takes the bindString path only when it is non-null, because
        // binding a null string is refused.
        if (entity.getNotes() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getNotes());
        }
        // weightKg is an optional Double. The isNull check keeps "no weight recorded" distinct
        // from 0.0.
        if (entity.getWeightKg() == null) {
          statement.bindNull(20);
        } else {
          statement.bindDouble(20, entity.getWeightKg());
        }
        // alertCount and the six rygg, side and mage duration columns at indices 21 to 27 have no
        // null case; each is bound directly as a long.
        statement.bindLong(21, entity.getAlertCount());
        statement.bindLong(22, entity.getRyggMs());
        statement.bindLong(23, entity.getSideMs());
        statement.bindLong(24, entity.getMageMs());
        statement.bindLong(25, entity.getRyggSnorkMs());
        statement.bindLong(26, entity.getSideSnorkMs());
        statement.bindLong(27, entity.getMageSnorkMs());
        // Booleans are stored as 1 or 0. Readers turn them back with != 0, so any nonzero value
        // written by other SQL also reads as true.
        statement.bindLong(28, entity.getHarKlokkedata() ? 1L : 0L);
        // spo2Min is optional. nullstillKlokkedata sets it back to NULL, and this binding
        // preserves that NULL when a Night read afterwards is written again.
        if (entity.getSpo2Min() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getSpo2Min());
        }
        // spo2Snitt is a Float written with bindDouble and read with getFloat; as with the decibel
        // columns, the value survives the round trip exactly.
        if (entity.getSpo2Snitt() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getSpo2Snitt());
        }
        // spo2Under90Sek is a plain int, with 0 as its reset value rather than NULL. This matches
        // the value nullstillKlokkedata writes.
        statement.bindLong(31, entity.getSpo2Under90Sek());
        // pulsMin and pulsSnitt are both optional Integers, each bound with its own null branch at
        // indices 32 and 33.
        if (entity.getPulsMin() == null) {
          statement.bindNull(32);
        } else {
          statement.bindLong(32, entity.getPulsMin());
        }
        if (entity.getPulsSnitt() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getPulsSnitt());
        }
        // The four sovn duration columns at indices 34 to 37 are plain longs. nullstillKlokkedata
        // resets them to 0, not NULL.
        statement.bindLong(34, entity.getSovnDypMs());
        statement.bindLong(35, entity.getSovnRemMs());
        statement.bindLong(36, entity.getSovnLettMs());
        statement.bindLong(37, entity.getSovnVaakenMs());
        // kilde is optional text. A Night stored with null kilde cannot later be removed by
        // slettMedKilde, which compares with =.
        if (entity.getKilde() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getKilde());
        }
        // synced and finished close the parameter list at 39 and 40. usynkroniserte selects on
        // both, and merkSynkronisert flips synced to 1 through separate SQL.
        statement.bindLong(39, entity.getSynced() ? 1L : 0L);
        statement.bindLong(40, entity.getFinished() ? 1L : 0L);
      }
    };
    // The update adapter reuses the same forty bindings as the insert and adds the id once more
    // for the WHERE clause. It writes every column, so the Night passed in must hold current
    // values for all of them, synced and finished included.
    this.__updateAdapterOfNight = new EntityDeletionOrUpdateAdapter<Night>(__db) {
      @Override
      protected String createQuery() {
        // SET lists all forty columns in the same order as the INSERT, and the final ? at index 41
        // selects the row. If no row has that id, nothing changes and no error is raised. OR ABORT
        // makes a constraint failure throw.
        return "UPDATE OR ABORT `night` SET `id` = ?,`dateKey` = ?,`startTime` = ?,`endTime` = ?,`durationMs` = ?,`pausetMs` = ?,`snoreScore` = ?,`quietMs` = ?,`lightMs` = ?,`loudMs` = ?,`epicMs` = ?,`episodeCount` = ?,`avgDb` = ?,`maxDb` = ?,`baselineDb` = ?,`pauseCount` = ?,`longestPauseSec` = ?,`restRating` = ?,`notes` = ?,`weightKg` = ?,`alertCount` = ?,`ryggMs` = ?,`sideMs` = ?,`mageMs` = ?,`ryggSnorkMs` = ?,`sideSnorkMs` = ?,`mageSnorkMs` = ?,`harKlokkedata` = ?,`spo2Min` = ?,`spo2Snitt` = ?,`spo2Under90Sek` = ?,`pulsMin` = ?,`pulsSnitt` = ?,`sovnDypMs` = ?,`sovnRemMs` = ?,`sovnLettMs` = ?,`sovnVaakenMs` = ?,`kilde` = ?,`synced` = ?,`finished` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Night entity) {
        // The id is bound at index 1 as a SET value and again at 41 for WHERE. Because both hold
        // the same value, the row keeps its key; an id of 0 here is not turned into NULL, since
        // the UPDATE has no nullif.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getDateKey());
        statement.bindLong(3, entity.getStartTime());
        if (entity.getEndTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getEndTime());
        }
        statement.bindLong(5, entity.getDurationMs());
        statement.bindLong(6, entity.getPausetMs());
        statement.bindDouble(7, entity.getSnoreScore());
        statement.bindLong(8, entity.getQuietMs());
        statement.bindLong(9, entity.getLightMs());
        statement.bindLong(10, entity.getLoudMs());
        statement.bindLong(11, entity.getEpicMs());
        statement.bindLong(12, entity.getEpisodeCount());
        statement.bindDouble(13, entity.getAvgDb());
        statement.bindDouble(14, entity.getMaxDb());
        statement.bindDouble(15, entity.getBaselineDb());
        statement.bindLong(16, entity.getPauseCount());
        statement.bindLong(17, entity.getLongestPauseSec());
        if (entity.getRestRating() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getRestRating());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getNotes());
        }
        if (entity.getWeightKg() == null) {
          statement.bindNull(20);
        } else {
          statement.bindDouble(20, entity.getWeightKg());
        }
        statement.bindLong(21, entity.getAlertCount());
        statement.bindLong(22, entity.getRyggMs());
        statement.bindLong(23, entity.getSideMs());
        statement.bindLong(24, entity.getMageMs());
        statement.bindLong(25, entity.getRyggSnorkMs());
        statement.bindLong(26, entity.getSideSnorkMs());
        statement.bindLong(27, entity.getMageSnorkMs());
        statement.bindLong(28, entity.getHarKlokkedata() ? 1L : 0L);
        if (entity.getSpo2Min() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getSpo2Min());
        }
        if (entity.getSpo2Snitt() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getSpo2Snitt());
        }
        statement.bindLong(31, entity.getSpo2Under90Sek());
        if (entity.getPulsMin() == null) {
          statement.bindNull(32);
        } else {
          statement.bindLong(32, entity.getPulsMin());
        }
        if (entity.getPulsSnitt() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getPulsSnitt());
        }
        statement.bindLong(34, entity.getSovnDypMs());
        statement.bindLong(35, entity.getSovnRemMs());
        statement.bindLong(36, entity.getSovnLettMs());
        statement.bindLong(37, entity.getSovnVaakenMs());
        if (entity.getKilde() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getKilde());
        }
        statement.bindLong(39, entity.getSynced() ? 1L : 0L);
        statement.bindLong(40, entity.getFinished() ? 1L : 0L);
        // Index 41 fills the WHERE id = ? at the end of the UPDATE. Without it the statement would
        // fail for a missing parameter.
        statement.bindLong(41, entity.getId());
      }
    };
    // Statement with no parameters, so it is acquired and run as is, with nothing to bind between
    // calls.
    this.__preparedStmtOfNullstillKlokkedata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with harKlokkedata = 1 are touched. On each of them every clock-derived value
        // returns to its empty state: NULL for the optional spo2 and puls fields, 0 for the
        // counters and sovn durations. synced is set to 0 so usynkroniserte picks those rows up
        // again. Other columns, such as notes or snoreScore, keep their values.
        final String _query = "\n"
                + "        UPDATE night SET\n"
                + "            harKlokkedata = 0, spo2Min = NULL, spo2Snitt = NULL, spo2Under90Sek = 0,\n"
                + "            pulsMin = NULL, pulsSnitt = NULL,\n"
                + "            sovnDypMs = 0, sovnRemMs = 0, sovnLettMs = 0, sovnVaakenMs = 0,\n"
                + "            synced = 0\n"
                + "        WHERE harKlokkedata = 1\n"
                + "        ";
        return _query;
      }
    };
    // The one placeholder is filled by slett with the id to remove.
    this.__preparedStmtOfSlett = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // At most the rows whose id equals the bound value are removed; an id with no row deletes
        // nothing and raises no error.
        final String _query = "DELETE FROM night WHERE id = ?";
        return _query;
      }
    };
    // The one placeholder is filled by slettMedKilde with the kilde text.
    this.__preparedStmtOfSlettMedKilde = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality on kilde is exact and case-sensitive under SQLite's default collation. Any
        // number of rows, zero included, can be removed in one call.
        final String _query = "DELETE FROM night WHERE kilde = ?";
        return _query;
      }
    };
  }

  // Runs the insert adapter inside a transaction and returns the new row id through the
  // continuation.
  @Override
  public Object insert(final Night night, final Continuation<? super Long> $completion) {
    // The true flag routes the callable to Room's transaction path, so this write does not run
    // alongside other writes that go through CoroutinesRoom.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction makes the insert all-or-nothing. If the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the work back.
        __db.beginTransaction();
        try {
          // The returned value is the row id SQLite assigned. For a Night passed with id 0, this
          // is the newly chosen key the caller needs in order to reference the row later.
          final Long _result = __insertionAdapterOfNight.insertAndReturnId(night);
          // The transaction is marked successful before returning. The finally block still runs
          // endTransaction, which commits at that point.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction sits in finally so the transaction is always closed, whether the insert
          // succeeded or threw.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Rewrites the row whose id matches night.getId() with every field of night, inside a
  // transaction. The caller gets Unit, not the affected-row count.
  @Override
  public Object update(final Night night, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the forty values plus the id and runs the UPDATE. The count of rows it
          // changed is ignored here, so updating an id that is not stored passes silently.
          __updateAdapterOfNight.handle(night);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Wipes the clock-derived values on all rows that have them and returns how many rows changed.
  @Override
  public Object nullstillKlokkedata(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is taken out of the adapter before the transaction starts. The
        // outer finally hands it back even if beginTransaction or the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfNullstillKlokkedata.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows the UPDATE changed. For example, with
            // three rows flagged harKlokkedata = 1 the first call returns 3, and a second call
            // right after returns 0 because the flags are now 0.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing lets the next caller reuse the compiled statement. Skipping this would leave
          // the shared statement marked as in use, and later calls would have to compile a fresh
          // one.
          __preparedStmtOfNullstillKlokkedata.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes one row by id in a transaction. No count is reported, so the caller cannot tell
  // whether a row existed.
  @Override
  public Object slett(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquire, bind and release wrap the transaction in the same nesting as
        // nullstillKlokkedata.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSlett.acquire();
        int _argIndex = 1;
        // Binding happens before the transaction so that only the execution itself is inside it;
        // binding needs no database lock.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is discarded. An id with no row, or a repeated delete of
            // the same id, completes the same way as a successful one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The statement goes back to the shared slot only after the transaction is finished, in
          // every outcome.
          __preparedStmtOfSlett.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every row with the given kilde and reports how many went, so a caller can tell, say,
  // 12 removed from 0.
  @Override
  public Object slettMedKilde(final String kilde, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSlettMedKilde.acquire();
        int _argIndex = 1;
        // kilde is bound as text with bindString, so it must not be null. A NULL kilde could not
        // match in any case.
        _stmt.bindString(_argIndex, kilde);
        try {
          __db.beginTransaction();
          try {
            // The count covers all rows matching kilde, for example 5 when five nights came from
            // that kilde. It is committed only if setTransactionSuccessful runs.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in finally, as with the other shared statements, so a failed delete does not
          // keep the statement marked as in use.
          __preparedStmtOfSlettMedKilde.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up a single Night by id once and returns it, or null when no row has that id.
  @Override
  public Object byId(final long id, final Continuation<? super Night> $completion) {
    final String _sql = "SELECT * FROM night WHERE id = ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument. The finally
    // block below returns it with release, so it must not be touched after the callable finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The cancellation signal lets coroutine cancellation reach the running SQLite query, so a
    // cancelled caller does not wait for the cursor to finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this read outside the transaction path; a plain query needs no write
    // lock.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Night>() {
      @Override
      @Nullable
      public Night call() throws Exception {
        // The false argument reads from the cursor directly instead of first copying it into
        // memory; the null means no extra cancellation beyond what execute wires in.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read. A column missing
          // from the result, for example after a schema change, throws here instead of yielding
          // wrong values later.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          // _result stays null unless a row is found. That is why this callable is annotated
          // Nullable while the list readers are NonNull.
          final Night _result;
          // Only the first row is mapped. If no row has the id, moveToFirst returns false and the
          // method returns null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            // Nullable columns are checked with isNull before reading, so a stored NULL becomes a
            // Java null instead of a number such as 0.
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            // snoreScore is read as a double, which matches the bindDouble used on write.
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            // The three decibel columns are read as floats, which narrows the doubles written by
            // bindDouble back to the original float values.
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            // SQLite has no boolean type, so harKlokkedata is read as an int and any nonzero value
            // is treated as true.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            // The forty values are passed by position. Reordering a column here without reordering
            // the Night constructor would silently put values in the wrong fields, such as quietMs
            // into lightMs.
            _result = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally so a failure while mapping a row does not leak it.
          _cursor.close();
          // The query object goes back to the pool here because a one-shot read never runs it
          // again.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same lookup as byId, but as a Flow. It emits the current Night or null, then emits again each
  // time the night table changes.
  @Override
  public Flow<Night> byIdFlow(final long id) {
    final String _sql = "SELECT * FROM night WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, when the Flow is created. Every later re-run reuses that binding, so
    // one Flow only ever tracks one id.
    _statement.bindLong(_argIndex, id);
    // The array names the tables to watch. Any write to night through this database, even to
    // another id, triggers a re-query and a new emission of this row or of null.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"night"}, new Callable<Night>() {
      @Override
      @Nullable
      public Night call() throws Exception {
        // This callable runs once per collection and again after each invalidation. It must leave
        // the statement usable, which is why the finally below closes only the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          final Night _result;
          // As in byId, only the first row counts; a deleted row makes the Flow emit null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            // Same nonzero-means-true rule as in byId, applied on every re-run.
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            // Each re-run builds a fresh Night. Collectors receive new objects, never the same
            // instance changed in place.
            _result = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike the one-shot readers, the statement is not released here, because the Flow may
          // run this callable again after the next change.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this callable object is garbage-collected, so
      // its lifetime follows the Flow and not any single run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Flow of every finished night, newest start first, re-emitted in full after any change to
  // night.
  @Override
  public Flow<List<Night>> alleFerdige() {
    // finished = 1 leaves out nights still in progress. DESC on startTime puts the most recent
    // night at index 0.
    final String _sql = "SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC";
    // The 0 passed to acquire says this query has no arguments to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"night"}, new Callable<List<Night>>() {
      @Override
      @NonNull
      public List<Night> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          // The list is pre-sized to the row count. An empty table gives an empty list, never
          // null.
          final List<Night> _result = new ArrayList<Night>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row exactly once and
          // runs zero times on an empty result.
          while (_cursor.moveToNext()) {
            final Night _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            // The boolean is rebuilt for each row independently; it reads the harKlokkedata value
            // of the current row only.
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            // Each row becomes its own Night, built with the same forty-argument order as the
            // single-row readers.
            _item = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
            // Rows are appended in cursor order, so the list keeps the ORDER BY from the SQL.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed, because the statement is kept for future re-runs of this
          // Flow.
          _cursor.close();
        }
      }

      // Releases the kept query once the callable is collected, as in byIdFlow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot version of alleFerdige: same SQL and same order, but it returns one list and does not
  // watch for changes.
  @Override
  public Object alleFerdigeListe(final Continuation<? super List<Night>> $completion) {
    final String _sql = "SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC";
    // A pooled query with no arguments. It is released after its single run in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels the running query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Night>>() {
      @Override
      @NonNull
      public List<Night> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          // Pre-sized to the row count; no finished nights means an empty list.
          final List<Night> _result = new ArrayList<Night>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Night _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            // Same positional construction as the other readers, so the shapes of the Flow and
            // one-shot lists are identical.
            _item = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor first, then the query: the cursor reads from the statement and must be closed
          // before the statement returns to the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flow of at most n finished nights, newest first. For example, n = 7 with 20 finished nights
  // emits the 7 with the latest startTime, and n = 0 emits an empty list.
  @Override
  public Flow<List<Night>> siste(final int n) {
    // LIMIT takes the bound n. In SQLite a negative limit means no limit, so n = -1 would return
    // every finished night.
    final String _sql = "SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // n is an int widened to long for binding. It is fixed for the life of this Flow; a different
    // n needs a new call.
    _statement.bindLong(_argIndex, n);
    // Any change to night re-runs the limited query, so a newly finished night pushes the oldest
    // of the n out of the list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"night"}, new Callable<List<Night>>() {
      @Override
      @NonNull
      public List<Night> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          final List<Night> _result = new ArrayList<Night>(_cursor.getCount());
          // At most n rows reach this loop, because SQLite applies the LIMIT before returning
          // rows.
          while (_cursor.moveToNext()) {
            final Night _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            _item = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement, with n still bound, stays alive for future re-runs.
          _cursor.close();
        }
      }

      // The query held for this Flow is returned to the pool only when the callable is
      // garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of the most recent finished night, or null if none is finished yet.
  @Override
  public Object sisteFerdige(final Continuation<? super Night> $completion) {
    // LIMIT 1 after ordering by startTime DESC keeps the single newest finished night. If two
    // nights share the latest startTime, SQL does not fix which of them is returned.
    final String _sql = "SELECT * FROM night WHERE finished = 1 ORDER BY startTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Night>() {
      @Override
      @Nullable
      public Night call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          final Night _result;
          // No row means no finished night, so the result is null; at most one row can come back.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            // Built with the same positional order as every other reader in this class.
            _result = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released after the single run, as in the other one-shot readers.
          _statement.release();
        }
      }
    }, $completion);
  }

  // One-shot read of every night with finished = 0, such as a night still being recorded. The list
  // is empty when all nights are finished.
  @Override
  public Object uferdige(final Continuation<? super List<Night>> $completion) {
    // There is no ORDER BY, so the order of the returned nights is whatever SQLite yields and
    // callers must not rely on it.
    final String _sql = "SELECT * FROM night WHERE finished = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Night>>() {
      @Override
      @NonNull
      public List<Night> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          // Pre-sized to the row count. Most often only a few unfinished rows exist, but the code
          // accepts any number.
          final List<Night> _result = new ArrayList<Night>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Night _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            _item = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Cursor and query are freed together, since this list is read only once.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flow of finished nights starting at or after the time fra, oldest first, re-emitted on every
  // change to night.
  @Override
  public Flow<List<Night>> fraOgMed(final long fra) {
    // The comparison is inclusive: with fra = 1000, a night with startTime 1000 is included and
    // one with 999 is not. ASC puts the earliest matching night first, the reverse of alleFerdige.
    final String _sql = "SELECT * FROM night WHERE finished = 1 AND startTime >= ? ORDER BY startTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // fra is bound once, so the Flow keeps that lower bound for its whole life.
    _statement.bindLong(_argIndex, fra);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"night"}, new Callable<List<Night>>() {
      @Override
      @NonNull
      public List<Night> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          // An empty list is emitted when no finished night starts at or after fra.
          final List<Night> _result = new ArrayList<Night>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Night _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            _item = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the bound statement is reused on the next change.
          _cursor.close();
        }
      }

      // Frees the kept query when the Flow's callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the next batch of finished nights not yet marked synced, oldest first. A caller then
  // passes their ids to merkSynkronisert so the following call moves on to later nights.
  @Override
  public Object usynkroniserte(final Continuation<? super List<Night>> $completion) {
    // The batch is capped at 50. For example, with 120 unsynced finished nights, three rounds of
    // read-then-mark return 50, 50 and 20, and a fourth returns an empty list. Unfinished nights
    // are never included, however old.
    final String _sql = "SELECT * FROM night WHERE finished = 1 AND synced = 0 ORDER BY startTime ASC LIMIT 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A one-shot read, not a Flow, so marking rows as synced afterwards does not cause it to run
    // again.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Night>>() {
      @Override
      @NonNull
      public List<Night> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfPausetMs = CursorUtil.getColumnIndexOrThrow(_cursor, "pausetMs");
          final int _cursorIndexOfSnoreScore = CursorUtil.getColumnIndexOrThrow(_cursor, "snoreScore");
          final int _cursorIndexOfQuietMs = CursorUtil.getColumnIndexOrThrow(_cursor, "quietMs");
          final int _cursorIndexOfLightMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMs");
          final int _cursorIndexOfLoudMs = CursorUtil.getColumnIndexOrThrow(_cursor, "loudMs");
          final int _cursorIndexOfEpicMs = CursorUtil.getColumnIndexOrThrow(_cursor, "epicMs");
          final int _cursorIndexOfEpisodeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeCount");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfBaselineDb = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineDb");
          final int _cursorIndexOfPauseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pauseCount");
          final int _cursorIndexOfLongestPauseSec = CursorUtil.getColumnIndexOrThrow(_cursor, "longestPauseSec");
          final int _cursorIndexOfRestRating = CursorUtil.getColumnIndexOrThrow(_cursor, "restRating");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfAlertCount = CursorUtil.getColumnIndexOrThrow(_cursor, "alertCount");
          final int _cursorIndexOfRyggMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggMs");
          final int _cursorIndexOfSideMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideMs");
          final int _cursorIndexOfMageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageMs");
          final int _cursorIndexOfRyggSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ryggSnorkMs");
          final int _cursorIndexOfSideSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sideSnorkMs");
          final int _cursorIndexOfMageSnorkMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mageSnorkMs");
          final int _cursorIndexOfHarKlokkedata = CursorUtil.getColumnIndexOrThrow(_cursor, "harKlokkedata");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final int _cursorIndexOfSpo2Snitt = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Snitt");
          final int _cursorIndexOfSpo2Under90Sek = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Under90Sek");
          final int _cursorIndexOfPulsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsMin");
          final int _cursorIndexOfPulsSnitt = CursorUtil.getColumnIndexOrThrow(_cursor, "pulsSnitt");
          final int _cursorIndexOfSovnDypMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnDypMs");
          final int _cursorIndexOfSovnRemMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnRemMs");
          final int _cursorIndexOfSovnLettMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnLettMs");
          final int _cursorIndexOfSovnVaakenMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sovnVaakenMs");
          final int _cursorIndexOfKilde = CursorUtil.getColumnIndexOrThrow(_cursor, "kilde");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          // At most 50 entries, because of the LIMIT in the SQL.
          final List<Night> _result = new ArrayList<Night>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Night _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDateKey;
            _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final long _tmpPausetMs;
            _tmpPausetMs = _cursor.getLong(_cursorIndexOfPausetMs);
            final double _tmpSnoreScore;
            _tmpSnoreScore = _cursor.getDouble(_cursorIndexOfSnoreScore);
            final long _tmpQuietMs;
            _tmpQuietMs = _cursor.getLong(_cursorIndexOfQuietMs);
            final long _tmpLightMs;
            _tmpLightMs = _cursor.getLong(_cursorIndexOfLightMs);
            final long _tmpLoudMs;
            _tmpLoudMs = _cursor.getLong(_cursorIndexOfLoudMs);
            final long _tmpEpicMs;
            _tmpEpicMs = _cursor.getLong(_cursorIndexOfEpicMs);
            final int _tmpEpisodeCount;
            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final float _tmpBaselineDb;
            _tmpBaselineDb = _cursor.getFloat(_cursorIndexOfBaselineDb);
            final int _tmpPauseCount;
            _tmpPauseCount = _cursor.getInt(_cursorIndexOfPauseCount);
            final int _tmpLongestPauseSec;
            _tmpLongestPauseSec = _cursor.getInt(_cursorIndexOfLongestPauseSec);
            final Integer _tmpRestRating;
            if (_cursor.isNull(_cursorIndexOfRestRating)) {
              _tmpRestRating = null;
            } else {
              _tmpRestRating = _cursor.getInt(_cursorIndexOfRestRating);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpWeightKg;
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final int _tmpAlertCount;
            _tmpAlertCount = _cursor.getInt(_cursorIndexOfAlertCount);
            final long _tmpRyggMs;
            _tmpRyggMs = _cursor.getLong(_cursorIndexOfRyggMs);
            final long _tmpSideMs;
            _tmpSideMs = _cursor.getLong(_cursorIndexOfSideMs);
            final long _tmpMageMs;
            _tmpMageMs = _cursor.getLong(_cursorIndexOfMageMs);
            final long _tmpRyggSnorkMs;
            _tmpRyggSnorkMs = _cursor.getLong(_cursorIndexOfRyggSnorkMs);
            final long _tmpSideSnorkMs;
            _tmpSideSnorkMs = _cursor.getLong(_cursorIndexOfSideSnorkMs);
            final long _tmpMageSnorkMs;
            _tmpMageSnorkMs = _cursor.getLong(_cursorIndexOfMageSnorkMs);
            final boolean _tmpHarKlokkedata;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHarKlokkedata);
            _tmpHarKlokkedata = _tmp != 0;
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            final Float _tmpSpo2Snitt;
            if (_cursor.isNull(_cursorIndexOfSpo2Snitt)) {
              _tmpSpo2Snitt = null;
            } else {
              _tmpSpo2Snitt = _cursor.getFloat(_cursorIndexOfSpo2Snitt);
            }
            final int _tmpSpo2Under90Sek;
            _tmpSpo2Under90Sek = _cursor.getInt(_cursorIndexOfSpo2Under90Sek);
            final Integer _tmpPulsMin;
            if (_cursor.isNull(_cursorIndexOfPulsMin)) {
              _tmpPulsMin = null;
            } else {
              _tmpPulsMin = _cursor.getInt(_cursorIndexOfPulsMin);
            }
            final Integer _tmpPulsSnitt;
            if (_cursor.isNull(_cursorIndexOfPulsSnitt)) {
              _tmpPulsSnitt = null;
            } else {
              _tmpPulsSnitt = _cursor.getInt(_cursorIndexOfPulsSnitt);
            }
            final long _tmpSovnDypMs;
            _tmpSovnDypMs = _cursor.getLong(_cursorIndexOfSovnDypMs);
            final long _tmpSovnRemMs;
            _tmpSovnRemMs = _cursor.getLong(_cursorIndexOfSovnRemMs);
            final long _tmpSovnLettMs;
            _tmpSovnLettMs = _cursor.getLong(_cursorIndexOfSovnLettMs);
            final long _tmpSovnVaakenMs;
            _tmpSovnVaakenMs = _cursor.getLong(_cursorIndexOfSovnVaakenMs);
            final String _tmpKilde;
            if (_cursor.isNull(_cursorIndexOfKilde)) {
              _tmpKilde = null;
            } else {
              _tmpKilde = _cursor.getString(_cursorIndexOfKilde);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final boolean _tmpFinished;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_2 != 0;
            // Each Night keeps its id, which is what merkSynkronisert needs in order to flag the
            // row.
            _item = new Night(_tmpId,_tmpDateKey,_tmpStartTime,_tmpEndTime,_tmpDurationMs,_tmpPausetMs,_tmpSnoreScore,_tmpQuietMs,_tmpLightMs,_tmpLoudMs,_tmpEpicMs,_tmpEpisodeCount,_tmpAvgDb,_tmpMaxDb,_tmpBaselineDb,_tmpPauseCount,_tmpLongestPauseSec,_tmpRestRating,_tmpNotes,_tmpWeightKg,_tmpAlertCount,_tmpRyggMs,_tmpSideMs,_tmpMageMs,_tmpRyggSnorkMs,_tmpSideSnorkMs,_tmpMageSnorkMs,_tmpHarKlokkedata,_tmpSpo2Min,_tmpSpo2Snitt,_tmpSpo2Under90Sek,_tmpPulsMin,_tmpPulsSnitt,_tmpSovnDypMs,_tmpSovnRemMs,_tmpSovnLettMs,_tmpSovnVaakenMs,_tmpKilde,_tmpSynced,_tmpFinished);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, leaving nothing open between sync rounds.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flow of the number of finished nights, re-emitted after any change to night.
  @Override
  public Flow<Integer> antallNetter() {
    final String _sql = "SELECT COUNT(*) FROM night WHERE finished = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The count is recomputed from the table each time night changes, not adjusted step by step.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"night"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields exactly one row, 0 on an empty table, so the else branch that
          // returns 0 is only a fallback.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the only column the COUNT query returns, so it is read by position
            // rather than by name.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // The statement survives for the next re-run; only the cursor ends here.
          _cursor.close();
        }
      }

      // The query backing this count Flow is released when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns dateKey from every row, finished or not, in no fixed order. Duplicates are kept, so
  // two nights with the same dateKey give that key twice.
  @Override
  public Object alleDatoNokler(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT dateKey FROM night";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Pre-sized to the row count; an empty table yields an empty list.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // The query selects one column, so index 0 is dateKey.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns startTime from every row, finished or not, in no fixed order and with duplicates kept.
  @Override
  public Object alleStarttider(final Continuation<? super List<Long>> $completion) {
    final String _sql = "SELECT startTime FROM night";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // Each startTime is read as a long and boxed into a Long for the list.
            _item = _cursor.getLong(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released after one pass, as in the other one-shot readers.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Sets synced = 1 on every row whose id is in ids, in one UPDATE inside a transaction. Ids with
  // no matching row are ignored.
  @Override
  public Object merkSynkronisert(final List<Long> ids, final Continuation<? super Unit> $completion) {
    // This write goes through the transaction path, like the other writes in this class.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built per call because the number of placeholders depends on the list size,
        // so no shared statement can be cached for it.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE night SET synced = 1 WHERE id IN (");
        final int _inputSize = ids.size();
        // Appends one ? per id, separated by commas. For ids [4, 9, 15] the text becomes UPDATE
        // night SET synced = 1 WHERE id IN (?,?,?). An empty list gives IN (), which SQLite
        // accepts and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled fresh for this exact placeholder count on every call.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in list order from index 1, one per placeholder. For [4, 9, 15] the
        // bindings are 1 = 4, 2 = 9 and 3 = 15, and a repeated id simply matches the same row
        // twice.
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // Binding is done before the transaction starts, so the transaction only covers the UPDATE
        // itself.
        __db.beginTransaction();
        try {
          // The number of rows changed is not returned, so callers cannot tell how many of the ids
          // existed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction in finally commits if setTransactionSuccessful ran and rolls back
          // otherwise.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a primitive, a boxed number or a String, so
  // no type converter classes are needed to build this DAO.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
