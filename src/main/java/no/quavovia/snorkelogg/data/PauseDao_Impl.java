/*
 * Reads and writes breathing pauses per night in table pause, mapping each row to a Pustepause
 * with id, nightId, startSec, varighetSek, gispDb and a nullable spo2Min. insertAll stores a batch
 * in one transaction, settSpo2 changes spo2Min on one row, and nullstillSpo2 clears it on every
 * row. Reads come back in startSec order, either once through forNatt or as a Flow that runs again
 * whenever table pause changes. spo2Min stays nullable from end to end: null is bound as SQL NULL
 * on write and checked with isNull on read, so a missing reading never turns into 0.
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
 * Implements PauseDao against the pause table through Room, in the same shape as NightDao_Impl.
 * The @Query texts name table `pustepause` and columns `tSec`/`spo2`; the table is `pause`
 * with `startSec` and `spo2Min` (createAllTables), which is what the SQL here uses.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PauseDao_Impl implements PauseDao {
  // Database that every method shares for transactions and queries.
  private final RoomDatabase __db;

  // Builds the INSERT for one Pustepause and is reused across insertAll calls.
  private final EntityInsertionAdapter<Pustepause> __insertionAdapterOfPustepause;

  // Compiled UPDATE of one row's spo2Min; each call borrows it with acquire and gives it back with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfSettSpo2;

  // Compiled UPDATE that clears spo2Min with no WHERE clause, borrowed and returned in the same
  // way.
  private final SharedSQLiteStatement __preparedStmtOfNullstillSpo2;

  public PauseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPustepause = new EntityInsertionAdapter<Pustepause>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns a new AUTOINCREMENT id. Any other id is used
        // as given, and an id that already exists makes the insert throw.
        return "INSERT OR ABORT INTO `pause` (`id`,`nightId`,`startSec`,`varighetSek`,`gispDb`,`spo2Min`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Pustepause entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNightId());
        statement.bindLong(3, entity.getStartSec());
        statement.bindLong(4, entity.getVarighetSek());
        // gispDb is read back with getFloat, so it keeps only float precision.
        statement.bindDouble(5, entity.getGispDb());
        // Binding NULL rather than 0 keeps "no SpO2 reading" apart from a real value.
        if (entity.getSpo2Min() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getSpo2Min());
        }
      }
    };
    this.__preparedStmtOfSettSpo2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pause SET spo2Min = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNullstillSpo2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pause SET spo2Min = NULL";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Pustepause> pauser, final Continuation<? super Unit> $completion) {
    // The whole list goes in one transaction. If any row throws, endTransaction runs without
    // setTransactionSuccessful, and the rows already inserted from this list are rolled back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPustepause.insert(pauser);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // A null spo2 is bound as SQL NULL and clears the stored value.
  @Override
  public Object settSpo2(final long id, final Integer spo2, final Continuation<? super Unit> $completion) {
    // The binds follow the placeholder order of the UPDATE, spo2 first and id second. An id with
    // no matching row updates nothing and raises no error.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSettSpo2.acquire();
        int _argIndex = 1;
        if (spo2 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, spo2);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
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
          // The statement is returned in the outer finally, so it stays reusable even if the
          // update throws.
          __preparedStmtOfSettSpo2.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object nullstillSpo2(final Continuation<? super Unit> $completion) {
    // Clears spo2Min on the pauses of every night at once; the pause rows themselves remain.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfNullstillSpo2.acquire();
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
          __preparedStmtOfNullstillSpo2.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Pustepause>> forNattFlow(final long nightId) {
    // Ordered by startSec, so pauses come back in the order they happened during the night.
    final String _sql = "SELECT * FROM pause WHERE nightId = ? ORDER BY startSec ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    // Any write to table pause, for any night, makes the flow run the query again and emit a new
    // list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pause"}, new Callable<List<Pustepause>>() {
      @Override
      @NonNull
      public List<Pustepause> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfGispDb = CursorUtil.getColumnIndexOrThrow(_cursor, "gispDb");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          // When the night has no pauses, the list is empty, never null.
          final List<Pustepause> _result = new ArrayList<Pustepause>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Pustepause _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpStartSec;
            _tmpStartSec = _cursor.getInt(_cursorIndexOfStartSec);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final float _tmpGispDb;
            _tmpGispDb = _cursor.getFloat(_cursorIndexOfGispDb);
            final Integer _tmpSpo2Min;
            // Checking isNull before getInt keeps a missing SpO2 reading as null instead of a
            // number.
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            _item = new Pustepause(_tmpId,_tmpNightId,_tmpStartSec,_tmpVarighetSek,_tmpGispDb,_tmpSpo2Min);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the bound query is kept for the next change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when this callable is finalized, since the flow reuses it
        // until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object forNatt(final long nightId, final Continuation<? super List<Pustepause>> $completion) {
    // One-shot read with the same filter and order as forNattFlow; the cancellation signal lets
    // coroutine cancellation stop the query.
    final String _sql = "SELECT * FROM pause WHERE nightId = ? ORDER BY startSec ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Pustepause>>() {
      @Override
      @NonNull
      public List<Pustepause> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfGispDb = CursorUtil.getColumnIndexOrThrow(_cursor, "gispDb");
          final int _cursorIndexOfSpo2Min = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Min");
          final List<Pustepause> _result = new ArrayList<Pustepause>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Pustepause _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpStartSec;
            _tmpStartSec = _cursor.getInt(_cursorIndexOfStartSec);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final float _tmpGispDb;
            _tmpGispDb = _cursor.getFloat(_cursorIndexOfGispDb);
            final Integer _tmpSpo2Min;
            if (_cursor.isNull(_cursorIndexOfSpo2Min)) {
              _tmpSpo2Min = null;
            } else {
              _tmpSpo2Min = _cursor.getInt(_cursorIndexOfSpo2Min);
            }
            _item = new Pustepause(_tmpId,_tmpNightId,_tmpStartSec,_tmpVarighetSek,_tmpGispDb,_tmpSpo2Min);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Here the query is released right after use, because it serves only this one call.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because all columns map to numbers or a nullable Integer, which need no
    // type converter.
    return Collections.emptyList();
  }
}
