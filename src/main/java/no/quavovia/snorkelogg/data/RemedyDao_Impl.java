/*
 * Maps Remedy and NightRemedy objects to and from SQLite rows through Room. The constructor builds
 * one statement adapter per write, and every suspend method hands its work to
 * CoroutinesRoom.execute, which resumes the caller's Continuation with the result. Writes use
 * either a Remedy upsert, an INSERT OR REPLACE of a night link, or one of two reusable DELETE
 * statements, each inside its own transaction. Reads either run once and release their query at
 * the end, or come back as a Flow that re-runs the same query whenever Room reports a change to
 * the table it watches. All reads of remedy rows decode the same eight columns in the same way.
 */
package no.quavovia.snorkelogg.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements RemedyDao against the remedy and night_remedy tables through Room, in the same
 * shape as NightDao_Impl. The @Query texts name `remedies`, `night_remedies` and `nights`;
 * the tables are `remedy`, `night_remedy` and `night` (createAllTables).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RemedyDao_Impl implements RemedyDao {
  // The database every adapter, statement and query in this class is bound to; all work goes
  // through it, so the transaction and invalidation tracking of that one instance applies to every
  // method.
  private final RoomDatabase __db;

  // Pairs an insert adapter with an update adapter for Remedy; upsert tries the insert and falls
  // back to the update on a constraint clash.
  private final EntityUpsertionAdapter<Remedy> __upsertionAdapterOfRemedy;

  // Writes night-to-remedy links; its query replaces a clashing row rather than failing.
  private final EntityInsertionAdapter<NightRemedy> __insertionAdapterOfNightRemedy;

  // Reusable DELETE for a single remedy, shared across calls and handed out by acquire and taken
  // back by release.
  private final SharedSQLiteStatement __preparedStmtOfSlett;

  // Reusable DELETE for a single night-to-remedy link, used the same way as the remedy delete.
  private final SharedSQLiteStatement __preparedStmtOfFrakobleNatt;

  public RemedyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The first adapter supplies the INSERT and the second the UPDATE; both bind the fields in the
    // same column order, so a change to Remedy's fields must be made in both bind methods.
    this.__upsertionAdapterOfRemedy = new EntityUpsertionAdapter<Remedy>(new EntityInsertionAdapter<Remedy>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a new Remedy with id 0 gets an id chosen by
        // SQLite for an integer primary key instead of the literal 0.
        return "INSERT INTO `remedy` (`id`,`name`,`kind`,`icon`,`builtIn`,`active`,`sortOrder`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Remedy entity) {
        // Binding positions follow the column list above: 1 id, 2 name, 3 kind, 4 icon, 5 builtIn,
        // 6 active, 7 sortOrder, 8 note.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getKind());
        statement.bindString(4, entity.getIcon());
        // Booleans are stored as integers, 1 for true and 0 for false, which is what the active =
        // 1 filter in aktive relies on.
        statement.bindLong(5, entity.getBuiltIn() ? 1L : 0L);
        statement.bindLong(6, entity.getActive() ? 1L : 0L);
        statement.bindLong(7, entity.getSortOrder());
        // note is the only nullable Remedy column here, so it needs an explicit NULL bind; the
        // other strings are bound directly.
        if (entity.getNote() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getNote());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<Remedy>(__db) {
      @Override
      protected String createQuery() {
        // The update rewrites every column, id included, and matches the row on id through the
        // ninth parameter.
        return "UPDATE `remedy` SET `id` = ?,`name` = ?,`kind` = ?,`icon` = ?,`builtIn` = ?,`active` = ?,`sortOrder` = ?,`note` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Remedy entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getKind());
        statement.bindString(4, entity.getIcon());
        statement.bindLong(5, entity.getBuiltIn() ? 1L : 0L);
        statement.bindLong(6, entity.getActive() ? 1L : 0L);
        statement.bindLong(7, entity.getSortOrder());
        if (entity.getNote() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getNote());
        }
        // The WHERE parameter gets the same id as the SET, so an update never moves a row to
        // another id; a remedy with id 7 stays row 7.
        statement.bindLong(9, entity.getId());
      }
    });
    this.__insertionAdapterOfNightRemedy = new EntityInsertionAdapter<NightRemedy>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes relinking a night and remedy that already clash on a unique key
        // overwrite the old row, for example to change its detail, instead of throwing.
        return "INSERT OR REPLACE INTO `night_remedy` (`nightId`,`remedyId`,`detail`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final NightRemedy entity) {
        statement.bindLong(1, entity.getNightId());
        statement.bindLong(2, entity.getRemedyId());
        // detail may be null and is then stored as SQL NULL.
        if (entity.getDetail() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDetail());
        }
      }
    };
    // Deletes by id from remedy only; this statement itself does nothing to night_remedy rows.
    this.__preparedStmtOfSlett = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM remedy WHERE id = ?";
        return _query;
      }
    };
    // Removes one link, matched on both nightId and remedyId, leaving the night and the remedy
    // rows untouched.
    this.__preparedStmtOfFrakobleNatt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM night_remedy WHERE nightId = ? AND remedyId = ?";
        return _query;
      }
    };
  }

  // Insert first; an id that already exists is updated in place instead (result -1), so its
  // night_remedy rows stay.
  @Override
  public Object upsert(final Remedy remedy, final Continuation<? super Long> $completion) {
    // The true flag asks Room to run the callable as transactional work; the explicit begin and
    // end inside then wrap the upsert so both its insert attempt and any update commit together.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id after an insert; the existing comment above covers the update
          // case.
          final Long _result = __upsertionAdapterOfRemedy.upsertAndReturnId(remedy);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object kobleTilNatt(final NightRemedy kobling, final Continuation<? super Unit> $completion) {
    // Same transactional pattern as upsert, but the insert result is dropped and Unit is returned.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfNightRemedy.insert(kobling);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object slett(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement must go back through release in the outer finally, even if the
        // delete throws, or later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSlett.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction opens; binding only fills the statement and
        // touches no table.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Deleting an id that does not exist changes no rows and is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSlett.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object frakobleNatt(final long nightId, final long remedyId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Parameter 1 is nightId and 2 is remedyId, matching the order of the WHERE clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfFrakobleNatt.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, nightId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, remedyId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfFrakobleNatt.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Remedy>> aktive() {
    // Only active remedies, ordered by sortOrder with id breaking ties; ids 5 and 3 both at
    // sortOrder 2 come out as 3 then 5.
    final String _sql = "SELECT * FROM remedy WHERE active = 1 ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow emits once on collection and re-runs the query whenever the remedy table changes;
    // night_remedy writes do not trigger it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"remedy"}, new Callable<List<Remedy>>() {
      @Override
      @NonNull
      public List<Remedy> call() throws Exception {
        // The query runs without a cancellation signal here; a Flow's collection is cancelled
        // through the coroutine instead.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name, so a missing column fails before any row
          // is read rather than per row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          // getCount sizes the list up front; an empty result yields an empty list, never null.
          final List<Remedy> _result = new ArrayList<Remedy>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Remedy _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final boolean _tmpBuiltIn;
            final int _tmp;
            // Any non-zero stored value reads as true, so a stored 2 becomes true just like 1.
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpNote;
            // The NULL check keeps a missing note as Java null instead of whatever getString would
            // give.
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            // The constructor arguments follow Remedy's field order; reordering fields in Remedy
            // means reordering these arguments too.
            _item = new Remedy(_tmpId,_tmpName,_tmpKind,_tmpIcon,_tmpBuiltIn,_tmpActive,_tmpSortOrder,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // A Flow re-runs the same query object on every change, so it cannot be released after one
      // run; it is released only when the callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Remedy>> alle() {
    // active DESC puts active remedies (1) before inactive ones (0), then sortOrder and id order
    // each group; an inactive remedy at sortOrder 0 still follows every active one.
    final String _sql = "SELECT * FROM remedy ORDER BY active DESC, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only remedy, like aktive, so toggling a remedy's active flag or deleting one
    // produces a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"remedy"}, new Callable<List<Remedy>>() {
      @Override
      @NonNull
      public List<Remedy> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<Remedy> _result = new ArrayList<Remedy>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Remedy _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final boolean _tmpBuiltIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _item = new Remedy(_tmpId,_tmpName,_tmpKind,_tmpIcon,_tmpBuiltIn,_tmpActive,_tmpSortOrder,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object alleNaa(final Continuation<? super List<Remedy>> $completion) {
    // One-shot form of alle: same SQL and ordering, returned once instead of observed.
    final String _sql = "SELECT * FROM remedy ORDER BY active DESC, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets the query be cut short if the calling coroutine is cancelled while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Remedy>>() {
      @Override
      @NonNull
      public List<Remedy> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<Remedy> _result = new ArrayList<Remedy>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Remedy _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final boolean _tmpBuiltIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _item = new Remedy(_tmpId,_tmpName,_tmpKind,_tmpIcon,_tmpBuiltIn,_tmpActive,_tmpSortOrder,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query runs exactly once, so its statement is released right after the
          // cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object aktiveNaa(final Continuation<? super List<Remedy>> $completion) {
    // One-shot form of aktive with the same filter and order.
    final String _sql = "SELECT * FROM remedy WHERE active = 1 ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Remedy>>() {
      @Override
      @NonNull
      public List<Remedy> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<Remedy> _result = new ArrayList<Remedy>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Remedy _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final boolean _tmpBuiltIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _item = new Remedy(_tmpId,_tmpName,_tmpKind,_tmpIcon,_tmpBuiltIn,_tmpActive,_tmpSortOrder,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally so a failure while reading rows still returns the statement.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object antall(final Continuation<? super Integer> $completion) {
    // COUNT(*) counts every remedy, active or not.
    final String _sql = "SELECT COUNT(*) FROM remedy";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row, so the 0 branch is only a fallback when the cursor is
          // empty.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Long>> remedyIderForNatt(final long nightId) {
    // Returns the remedy ids linked to one night, in no guaranteed order since the SQL has no
    // ORDER BY.
    final String _sql = "SELECT remedyId FROM night_remedy WHERE nightId = ?";
    // One placeholder, so the query is acquired with one argument slot and nightId bound into it
    // here, once, before the Flow is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    // Watches night_remedy, so linking or unlinking any night emits a new list, even for nights
    // other than this one.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"night_remedy"}, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // The result has a single column, so index 0 is read directly instead of looking it up
            // by name.
            _item = _cursor.getLong(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the callable is finalized, for the same reason as the other Flow
      // queries.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object remedyIderForNattNaa(final long nightId, final Continuation<? super List<Long>> $completion) {
    // One-shot form of remedyIderForNatt with the same SQL and binding.
    final String _sql = "SELECT remedyId FROM night_remedy WHERE nightId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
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
            _item = _cursor.getLong(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, also on failure.
          _statement.release();
        }
      }
    }, $completion);
  }

  // One row per night-remedy link: the remedy's columns and that night's snoreScore as score.
  @Override
  public Object alleKoblingerMedScore(final Continuation<? super List<RemedyScoreRow>> $completion) {
    // Inner joins drop any link whose remedy or night row is absent, and a remedy linked to three
    // nights appears three times with each night's score.
    final String _sql = "SELECT r.*, n.snoreScore AS score FROM night_remedy nr INNER JOIN remedy r ON r.id = nr.remedyId INNER JOIN night n ON n.id = nr.nightId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RemedyScoreRow>>() {
      @Override
      @NonNull
      public List<RemedyScoreRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only remedy contributes columns besides score, so "id" here resolves to the remedy's
          // id, not the night's.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          // score is the alias set in the SQL; renaming the alias there breaks this lookup.
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final List<RemedyScoreRow> _result = new ArrayList<RemedyScoreRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RemedyScoreRow _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final boolean _tmpBuiltIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBuiltIn);
            _tmpBuiltIn = _tmp != 0;
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            final double _tmpScore;
            // The score is read as a double whatever numeric type snoreScore is stored as.
            _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
            // RemedyScoreRow takes the eight Remedy fields in the same order as Remedy, plus the
            // score last.
            _item = new RemedyScoreRow(_tmpId,_tmpName,_tmpKind,_tmpIcon,_tmpBuiltIn,_tmpActive,_tmpSortOrder,_tmpNote,_tmpScore);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
