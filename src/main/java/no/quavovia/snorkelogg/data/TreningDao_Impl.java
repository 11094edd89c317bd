/*
 * Stores, deletes and reads training sessions (Treningsokt) in the trening table. insert and slett
 * are suspend calls that run through CoroutinesRoom.execute inside a transaction. antallForDag and
 * alle return Flows that run their query again whenever the trening table changes. dagerMedOkt and
 * alleNaa are suspend calls that read once and return a snapshot. All methods share one
 * RoomDatabase, one insertion adapter and one reusable delete statement, all set up in the
 * constructor.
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
 * Implements TreningDao against the trening table through Room, in the same shape as NightDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TreningDao_Impl implements TreningDao {
  private final RoomDatabase __db;

  // Writes whole Treningsokt rows; it is built once in the constructor and reused for every
  // insert.
  private final EntityInsertionAdapter<Treningsokt> __insertionAdapterOfTreningsokt;

  // Reusable DELETE statement; slett acquires it, binds the id and releases it around each use.
  private final SharedSQLiteStatement __preparedStmtOfSlett;

  public TreningDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTreningsokt = new EntityInsertionAdapter<Treningsokt>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. With OR ABORT,
        // a nonzero id that already exists makes the insert throw instead of replacing the row.
        return "INSERT OR ABORT INTO `trening` (`id`,`dagKey`,`startTime`,`varighetSek`,`program`,`fullfort`,`ovelserGjort`,`ovelserTotalt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Treningsokt entity) {
        // The binding positions 1 to 8 must follow the column order in the INSERT above;
        // reordering either side puts values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getDagKey());
        statement.bindLong(3, entity.getStartTime());
        statement.bindLong(4, entity.getVarighetSek());
        statement.bindString(5, entity.getProgram());
        // The boolean is stored as 1 or 0, and alle and alleNaa read it back as true for any
        // nonzero value.
        statement.bindLong(6, entity.getFullfort() ? 1L : 0L);
        statement.bindLong(7, entity.getOvelserGjort());
        statement.bindLong(8, entity.getOvelserTotalt());
      }
    };
    this.__preparedStmtOfSlett = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trening WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final Treningsokt okt, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the row back.
        __db.beginTransaction();
        try {
          // Returns the rowid of the new row, so a caller that passed id 0 learns the id SQLite
          // assigned.
          final Long _result = __insertionAdapterOfTreningsokt.insertAndReturnId(okt);
          __db.setTransactionSuccessful();
          return _result;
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
        // The statement is acquired before binding, and the outer finally releases it even when
        // the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSlett.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An id that matches no row deletes nothing and raises no error; the changed-row count
            // is not used.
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
  public Flow<Integer> antallForDag(final String dag) {
    final String _sql = "SELECT COUNT(*) FROM trening WHERE dagKey = ?";
    // The 1 is the number of bound arguments: the single dagKey placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, dag);
    // Room watches the trening table, so every insert or slett makes this callable run again and
    // emit a new count for the same day.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"trening"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row; the else branch is only a fallback that reports 0.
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
        }
      }

      // The Flow reuses the query statement on every rerun, so it is released only when this
      // callable is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object dagerMedOkt(final Continuation<? super List<String>> $completion) {
    // One entry per session, not per distinct day: two sessions on one day give that dagKey twice.
    // The sort is text order on dagKey.
    final String _sql = "SELECT dagKey FROM trening ORDER BY dagKey ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike in the Flow methods, the query runs only once here, so its statement is
          // released right after use.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Treningsokt>> alle() {
    // Sorted newest first by startTime.
    final String _sql = "SELECT * FROM trening ORDER BY startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"trening"}, new Callable<List<Treningsokt>>() {
      @Override
      @NonNull
      public List<Treningsokt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. A missing column throws
          // here instead of giving wrong fields.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDagKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dagKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "program");
          final int _cursorIndexOfFullfort = CursorUtil.getColumnIndexOrThrow(_cursor, "fullfort");
          final int _cursorIndexOfOvelserGjort = CursorUtil.getColumnIndexOrThrow(_cursor, "ovelserGjort");
          final int _cursorIndexOfOvelserTotalt = CursorUtil.getColumnIndexOrThrow(_cursor, "ovelserTotalt");
          // Sized to the row count so the list does not grow while rows are added.
          final List<Treningsokt> _result = new ArrayList<Treningsokt>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Treningsokt _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDagKey;
            _tmpDagKey = _cursor.getString(_cursorIndexOfDagKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final String _tmpProgram;
            _tmpProgram = _cursor.getString(_cursorIndexOfProgram);
            final boolean _tmpFullfort;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFullfort);
            _tmpFullfort = _tmp != 0;
            final int _tmpOvelserGjort;
            _tmpOvelserGjort = _cursor.getInt(_cursorIndexOfOvelserGjort);
            final int _tmpOvelserTotalt;
            _tmpOvelserTotalt = _cursor.getInt(_cursorIndexOfOvelserTotalt);
            _item = new Treningsokt(_tmpId,_tmpDagKey,_tmpStartTime,_tmpVarighetSek,_tmpProgram,_tmpFullfort,_tmpOvelserGjort,_tmpOvelserTotalt);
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
  public Object alleNaa(final Continuation<? super List<Treningsokt>> $completion) {
    // Same query and row mapping as alle, but it returns a single snapshot instead of a stream.
    final String _sql = "SELECT * FROM trening ORDER BY startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Treningsokt>>() {
      @Override
      @NonNull
      public List<Treningsokt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDagKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dagKey");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfVarighetSek = CursorUtil.getColumnIndexOrThrow(_cursor, "varighetSek");
          final int _cursorIndexOfProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "program");
          final int _cursorIndexOfFullfort = CursorUtil.getColumnIndexOrThrow(_cursor, "fullfort");
          final int _cursorIndexOfOvelserGjort = CursorUtil.getColumnIndexOrThrow(_cursor, "ovelserGjort");
          final int _cursorIndexOfOvelserTotalt = CursorUtil.getColumnIndexOrThrow(_cursor, "ovelserTotalt");
          final List<Treningsokt> _result = new ArrayList<Treningsokt>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Treningsokt _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDagKey;
            _tmpDagKey = _cursor.getString(_cursorIndexOfDagKey);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final int _tmpVarighetSek;
            _tmpVarighetSek = _cursor.getInt(_cursorIndexOfVarighetSek);
            final String _tmpProgram;
            _tmpProgram = _cursor.getString(_cursorIndexOfProgram);
            final boolean _tmpFullfort;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFullfort);
            _tmpFullfort = _tmp != 0;
            final int _tmpOvelserGjort;
            _tmpOvelserGjort = _cursor.getInt(_cursorIndexOfOvelserGjort);
            final int _tmpOvelserTotalt;
            _tmpOvelserTotalt = _cursor.getInt(_cursorIndexOfOvelserTotalt);
            _item = new Treningsokt(_tmpId,_tmpDagKey,_tmpStartTime,_tmpVarighetSek,_tmpProgram,_tmpFullfort,_tmpOvelserGjort,_tmpOvelserTotalt);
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

  // Empty because every column maps straight to a long, int, boolean or String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
