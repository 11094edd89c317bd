/*
 * Stores and reads Sample rows for nights through Room. insertAll writes a whole list at once
 * through one insert adapter inside a transaction. forNatt reads a night's samples once in time
 * order, and forNattFlow returns the same query as a Flow that repeats it after each write to the
 * sample table. Both readers decode the seven columns the same way.
 */
package no.quavovia.snorkelogg.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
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
 * Implements SampleDao against the sample table through Room, in the same shape as NightDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SampleDao_Impl implements SampleDao {
  // The database the insert adapter and every query here run against.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every batch insert.
  private final EntityInsertionAdapter<Sample> __insertionAdapterOfSample;

  public SampleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSample = new EntityInsertionAdapter<Sample>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint clash throw and roll back the statement; nullif maps an id
        // of 0 to NULL so SQLite assigns the id of a new sample.
        return "INSERT OR ABORT INTO `sample` (`id`,`nightId`,`tSec`,`avgDb`,`maxDb`,`level`,`stilling`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Sample entity) {
        // Binding positions follow the column list: 1 id, 2 nightId, 3 tSec, 4 avgDb, 5 maxDb, 6
        // level, 7 stilling; changing Sample's fields means changing this and both readers.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNightId());
        statement.bindLong(3, entity.getTSec());
        // The float dB values are widened to double for binding and read back as float.
        statement.bindDouble(4, entity.getAvgDb());
        statement.bindDouble(5, entity.getMaxDb());
        statement.bindLong(6, entity.getLevel());
        statement.bindLong(7, entity.getStilling());
      }
    };
  }

  // All samples go in one transaction, so a failing row leaves none of the batch behind.
  @Override
  public Object insertAll(final List<Sample> samples, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter inserts each element in list order with the same statement; an empty list
          // inserts nothing and still commits.
          __insertionAdapterOfSample.insert(samples);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object forNatt(final long nightId, final Continuation<? super List<Sample>> $completion) {
    // Samples for one night ordered by tSec ascending; rows with equal tSec have no defined order
    // among themselves.
    final String _sql = "SELECT * FROM sample WHERE nightId = ? ORDER BY tSec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps the read outside a transaction, and the cancellation signal stops the query if
    // the caller is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Sample>>() {
      @Override
      @NonNull
      public List<Sample> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, so a missing column throws before any row
          // is built.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfTSec = CursorUtil.getColumnIndexOrThrow(_cursor, "tSec");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfStilling = CursorUtil.getColumnIndexOrThrow(_cursor, "stilling");
          final List<Sample> _result = new ArrayList<Sample>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Sample _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpTSec;
            _tmpTSec = _cursor.getInt(_cursorIndexOfTSec);
            final float _tmpAvgDb;
            // getFloat narrows the stored value to float to match Sample's field type.
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpStilling;
            _tmpStilling = _cursor.getInt(_cursorIndexOfStilling);
            // Constructor arguments follow Sample's field order.
            _item = new Sample(_tmpId,_tmpNightId,_tmpTSec,_tmpAvgDb,_tmpMaxDb,_tmpLevel,_tmpStilling);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, including on failure.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same query as forNatt, observed: it runs again after every write to sample.
  @Override
  public Flow<List<Sample>> forNattFlow(final long nightId) {
    final String _sql = "SELECT * FROM sample WHERE nightId = ? ORDER BY tSec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    // Watches only sample, so any insert, including one for another night, re-runs this night's
    // query and emits a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sample"}, new Callable<List<Sample>>() {
      @Override
      @NonNull
      public List<Sample> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfTSec = CursorUtil.getColumnIndexOrThrow(_cursor, "tSec");
          final int _cursorIndexOfAvgDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDb");
          final int _cursorIndexOfMaxDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDb");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfStilling = CursorUtil.getColumnIndexOrThrow(_cursor, "stilling");
          final List<Sample> _result = new ArrayList<Sample>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Sample _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpTSec;
            _tmpTSec = _cursor.getInt(_cursorIndexOfTSec);
            final float _tmpAvgDb;
            _tmpAvgDb = _cursor.getFloat(_cursorIndexOfAvgDb);
            final float _tmpMaxDb;
            _tmpMaxDb = _cursor.getFloat(_cursorIndexOfMaxDb);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpStilling;
            _tmpStilling = _cursor.getInt(_cursorIndexOfStilling);
            _item = new Sample(_tmpId,_tmpNightId,_tmpTSec,_tmpAvgDb,_tmpMaxDb,_tmpLevel,_tmpStilling);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The Flow reuses this statement on every re-run, so it is released only when the callable
      // is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
