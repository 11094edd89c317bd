/*
 * Reads and writes the per-night health measurements in table helse, turning each row into a
 * Helsemaaling with id, nightId, tSec, varighetSek, type and verdi. Every write runs inside a
 * database transaction through CoroutinesRoom.execute, so a batch insert or a delete either lands
 * whole or not at all. The suspend reads build a fresh list from a cursor in tSec order.
 * forNattFlow instead keeps one bound query and runs it again each time table helse changes. All
 * calls share the one RoomDatabase and the statements built in the constructor, which each call
 * borrows and then gives back.
 */
package no.quavovia.snorkelogg.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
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
 * Implements HelseDao against the helse table through Room, in the same shape as NightDao_Impl.
 * The @Query texts name table `helsemalinger` and column `tEpochMs`; the table is `helse` with
 * `tSec` (createAllTables), which is what the SQL here uses.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HelseDao_Impl implements HelseDao {
  // Database that every method uses, both to open transactions and to run queries.
  private final RoomDatabase __db;

  // Turns one Helsemaaling into one INSERT; it is built once here and reused by every insertAll
  // call.
  private final EntityInsertionAdapter<Helsemaaling> __insertionAdapterOfHelsemaaling;

  // Compiled DELETE for one night; each call borrows it with acquire and always returns it with
  // release, so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfSlettForNatt;

  // Compiled DELETE with no WHERE clause, borrowed and returned in the same way.
  private final SharedSQLiteStatement __preparedStmtOfSlettAlt;

  public HelseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHelsemaaling = new EntityInsertionAdapter<Helsemaaling>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the next AUTOINCREMENT id. For
        // example, id 0 gets a new key and id 12 is stored as 12. If row 12 already exists, OR
        // ABORT makes the insert throw.
        return "INSERT OR ABORT INTO `helse` (`id`,`nightId`,`tSec`,`varighetSek`,`type`,`verdi`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Helsemaaling entity) {
        // Indexes 1 to 6 follow the column list in the INSERT text, so reordering that list means
        // reordering these binds too.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNightId());
        statement.bindLong(3, entity.getTSec());
        statement.bindLong(4, entity.getVarighetSek());
        statement.bindLong(5, entity.getType());
        // verdi is read back with getFloat, so it keeps only float precision, whatever precision
        // it is written with.
        statement.bindDouble(6, entity.getVerdi());
      }
    };
    this.__preparedStmtOfSlettForNatt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM helse WHERE nightId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSlettAlt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM helse";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Helsemaaling> maalinger, final Continuation<? super Unit> $completion) {
    // The true flag runs this call as a write, and the explicit transaction makes the whole list
    // atomic. If one row throws, setTransactionSuccessful is skipped and endTransaction rolls back
    // the rows already inserted from the same list. An empty list commits nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfHelsemaaling.insert(maalinger);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object slettForNatt(final long nightId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The night id is bound before the try, and the outer finally returns the statement to the
        // shared pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSlettForNatt.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, nightId);
        try {
          __db.beginTransaction();
          try {
            // A night with no helse rows deletes nothing and still completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSlettForNatt.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object slettAlt(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSlettAlt.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row of every night in a single statement.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSlettAlt.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object forNatt(final long nightId, final Continuation<? super List<Helsemaaling>> $completion) {
    // Rows come back sorted by tSec; rows with equal tSec have no fixed order between them.
    final String _sql = "SELECT * FROM helse WHERE nightId = ? ORDER BY tSec";
    // The query object comes from a shared pool sized for one argument and goes back with release
    // once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    // The signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without opening a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Helsemaaling>>() {
      @Override
      @NonNull
      public List<Helsemaaling> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, and a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfTSec = CursorUtil.getColumnIndexOrThrow(_cursor, "tSec");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVerdi = CursorUtil.getColumnIndexOrThrow(_cursor, "verdi");
          // The list is sized from the row count; when no rows match, the result is an empty list,
          // never null.
          final List<Helsemaaling> _result = new ArrayList<Helsemaaling>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Helsemaaling _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpTSec;
            // tSec, varighetSek and type are read as int, so only values in int range come back
            // unchanged.
            _tmpTSec = _cursor.getInt(_cursorIndexOfTSec);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final float _tmpVerdi;
            _tmpVerdi = _cursor.getFloat(_cursorIndexOfVerdi);
            _item = new Helsemaaling(_tmpId,_tmpNightId,_tmpTSec,_tmpVarighetSek,_tmpType,_tmpVerdi);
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

  @Override
  public Object forNattOgType(final long nightId, final int type, final Continuation<? super List<Helsemaaling>> $completion) {
    // Uses the same mapping as forNatt, narrowed to one measurement type. For example, nightId 3
    // with type 2 returns only the type-2 rows of night 3, still in tSec order.
    final String _sql = "SELECT * FROM helse WHERE nightId = ? AND type = ? ORDER BY tSec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Helsemaaling>>() {
      @Override
      @NonNull
      public List<Helsemaaling> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfTSec = CursorUtil.getColumnIndexOrThrow(_cursor, "tSec");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVerdi = CursorUtil.getColumnIndexOrThrow(_cursor, "verdi");
          final List<Helsemaaling> _result = new ArrayList<Helsemaaling>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Helsemaaling _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpTSec;
            _tmpTSec = _cursor.getInt(_cursorIndexOfTSec);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final float _tmpVerdi;
            _tmpVerdi = _cursor.getFloat(_cursorIndexOfVerdi);
            _item = new Helsemaaling(_tmpId,_tmpNightId,_tmpTSec,_tmpVarighetSek,_tmpType,_tmpVerdi);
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

  @Override
  public Flow<List<Helsemaaling>> forNattFlow(final long nightId) {
    // Sorting by type first groups the measurements. For example, rows (type 2, tSec 10), (type 1,
    // tSec 30) and (type 1, tSec 5) come out as (1, 5), (1, 30), (2, 10).
    final String _sql = "SELECT * FROM helse WHERE nightId = ? ORDER BY type, tSec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    // The flow watches table helse as a whole, so a write for any night, not only this one, runs
    // the query again and emits a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"helse"}, new Callable<List<Helsemaaling>>() {
      @Override
      @NonNull
      public List<Helsemaaling> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfTSec = CursorUtil.getColumnIndexOrThrow(_cursor, "tSec");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVerdi = CursorUtil.getColumnIndexOrThrow(_cursor, "verdi");
          final List<Helsemaaling> _result = new ArrayList<Helsemaaling>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Helsemaaling _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpTSec;
            _tmpTSec = _cursor.getInt(_cursorIndexOfTSec);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final float _tmpVerdi;
            _tmpVerdi = _cursor.getFloat(_cursorIndexOfVerdi);
            _item = new Helsemaaling(_tmpId,_tmpNightId,_tmpTSec,_tmpVarighetSek,_tmpType,_tmpVerdi);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the same bound query runs again on each
          // change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to the pool only when this callable is finalized, once the flow no
        // longer holds it.
        _statement.release();
      }
    });
  }

  @Override
  public Object antall(final Continuation<? super Integer> $completion) {
    // COUNT(*) counts every row across all nights.
    final String _sql = "SELECT COUNT(*) FROM helse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row even on an empty table, which gives 0 there. The else branch
          // returns 0 if no row arrives at all.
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps straight to a number, so no type converter is
    // needed.
    return Collections.emptyList();
  }
}
