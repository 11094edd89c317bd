/*
 * Runs the episode queries through Room on the `episode` table. Inserts go through an
 * EntityInsertionAdapter, and the two clip updates go through shared prepared statements, each in
 * its own transaction. Reads bind their arguments into a RoomSQLiteQuery and map every cursor row
 * to an Episode with the same column lookup. The one-shot calls run through CoroutinesRoom.execute
 * and resume the caller's continuation, while forNattFlow runs its query again whenever the table
 * changes. RecordingService uses insert, topp, settKlipp, klippForNatt and fjernKlippreferanse to
 * keep only the strongest clips of a night.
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
 * Implements EpisodeDao against the episode table through Room, in the same shape as
 * NightDao_Impl. The table is `episode` (createAllTables), not the `episodes` of the @Query texts.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeDao_Impl implements EpisodeDao {
  private final RoomDatabase __db;

  // Holds the compiled INSERT and the binding from Episode fields to its seven placeholders.
  private final EntityInsertionAdapter<Episode> __insertionAdapterOfEpisode;

  // Reused between calls through acquire and release instead of compiling the UPDATE each time.
  private final SharedSQLiteStatement __preparedStmtOfSettKlipp;

  private final SharedSQLiteStatement __preparedStmtOfFjernKlippreferanse;

  // All statements are built here, but none is compiled against the database until first use.
  public EpisodeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisode = new EntityInsertionAdapter<Episode>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid; OR ABORT makes a
        // conflict fail the statement and throw.
        return "INSERT OR ABORT INTO `episode` (`id`,`nightId`,`startSec`,`durationSec`,`peakDb`,`level`,`clipFile`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Episode entity) {
        // Binding follows the column list in the SQL, positions 1 to 7.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNightId());
        statement.bindLong(3, entity.getStartSec());
        statement.bindLong(4, entity.getDurationSec());
        // peakDb is a float, widened to double for SQLite.
        statement.bindDouble(5, entity.getPeakDb());
        statement.bindLong(6, entity.getLevel());
        // NULL is stored when the episode has no clip.
        if (entity.getClipFile() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getClipFile());
        }
      }
    };
    this.__preparedStmtOfSettKlipp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE episode SET clipFile = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfFjernKlippreferanse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE episode SET clipFile = NULL WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final Episode episode, final Continuation<? super Long> $completion) {
    // The true flag runs the call as a transaction on Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id; RecordingService uses it in the clip file name and in later
          // clip updates.
          final Long _result = __insertionAdapterOfEpisode.insertAndReturnId(episode);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Without setTransactionSuccessful, for example after an exception, endTransaction rolls
          // the insert back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The file name is bound first, because its placeholder comes before the id in the SQL.
  @Override
  public Object settKlipp(final long id, final String fil, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The acquired statement still holds earlier bindings, so both placeholders are bound
        // again on every call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSettKlipp.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, fil);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The number of changed rows is ignored; an unknown id just changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in finally, so the statement can be reused even after an error.
          __preparedStmtOfSettKlipp.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object fjernKlippreferanse(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfFjernKlippreferanse.acquire();
        int _argIndex = 1;
        // The single placeholder is the episode id; the file on disk is not touched here.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Sets clipFile to NULL, which keeps the row out of medKlipp and klippForNatt from now
            // on.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfFjernKlippreferanse.release(_stmt);
        }
      }
    }, $completion);
  }

  // Strongest first: level, then peak dB, both descending. LIMIT is bound from n.
  @Override
  public Object topp(final long nightId, final int n, final Continuation<? super List<Episode>> $completion) {
    // LIMIT is bound from n: n 0 gives an empty list, and SQLite reads a negative limit as no
    // limit. Ties on both keys come back in no fixed order.
    final String _sql = "SELECT * FROM episode WHERE nightId = ? ORDER BY level DESC, peakDb DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, n);
    // Lets a cancelled coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // False: a plain read, not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Episode>>() {
      @Override
      @NonNull
      public List<Episode> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per call; a missing column throws instead of
          // reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfPeakDb = CursorUtil.getColumnIndexOrThrow(_cursor, "peakDb");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfClipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "clipFile");
          // Sized from the row count, so the list does not grow while filling.
          final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Episode _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpStartSec;
            _tmpStartSec = _cursor.getInt(_cursorIndexOfStartSec);
            final int _tmpDurationSec;
            _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            final float _tmpPeakDb;
            _tmpPeakDb = _cursor.getFloat(_cursorIndexOfPeakDb);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpClipFile;
            // clipFile is the only nullable column and is checked with isNull before reading.
            if (_cursor.isNull(_cursorIndexOfClipFile)) {
              _tmpClipFile = null;
            } else {
              _tmpClipFile = _cursor.getString(_cursorIndexOfClipFile);
            }
            // Arguments go in the constructor's order: id, nightId, startSec, durationSec, peakDb,
            // level, clipFile.
            _item = new Episode(_tmpId,_tmpNightId,_tmpStartSec,_tmpDurationSec,_tmpPeakDb,_tmpLevel,_tmpClipFile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is used once, so it is released together with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Episode>> forNattFlow(final long nightId) {
    // Sorted by start time, so a night's episodes come out in the order they happened.
    final String _sql = "SELECT * FROM episode WHERE nightId = ? ORDER BY startSec";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    // Watches the `episode` table; each change to it runs call again and emits a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"episode"}, new Callable<List<Episode>>() {
      @Override
      @NonNull
      public List<Episode> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfPeakDb = CursorUtil.getColumnIndexOrThrow(_cursor, "peakDb");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfClipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "clipFile");
          final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Episode _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpStartSec;
            _tmpStartSec = _cursor.getInt(_cursorIndexOfStartSec);
            final int _tmpDurationSec;
            _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            final float _tmpPeakDb;
            _tmpPeakDb = _cursor.getFloat(_cursorIndexOfPeakDb);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpClipFile;
            if (_cursor.isNull(_cursorIndexOfClipFile)) {
              _tmpClipFile = null;
            } else {
              _tmpClipFile = _cursor.getString(_cursorIndexOfClipFile);
            }
            _item = new Episode(_tmpId,_tmpNightId,_tmpStartSec,_tmpDurationSec,_tmpPeakDb,_tmpLevel,_tmpClipFile);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, since every rerun reuses the statement.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable itself is collected, because it must live as long as the
        // flow.
        _statement.release();
      }
    });
  }

  @Override
  public Object medKlipp(final Continuation<? super List<Episode>> $completion) {
    // Spans all nights, with no ordering.
    final String _sql = "SELECT * FROM episode WHERE clipFile IS NOT NULL";
    // No arguments, so the query has no bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Episode>>() {
      @Override
      @NonNull
      public List<Episode> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfPeakDb = CursorUtil.getColumnIndexOrThrow(_cursor, "peakDb");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfClipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "clipFile");
          final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Episode _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpStartSec;
            _tmpStartSec = _cursor.getInt(_cursorIndexOfStartSec);
            final int _tmpDurationSec;
            _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            final float _tmpPeakDb;
            _tmpPeakDb = _cursor.getFloat(_cursorIndexOfPeakDb);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpClipFile;
            if (_cursor.isNull(_cursorIndexOfClipFile)) {
              _tmpClipFile = null;
            } else {
              _tmpClipFile = _cursor.getString(_cursorIndexOfClipFile);
            }
            _item = new Episode(_tmpId,_tmpNightId,_tmpStartSec,_tmpDurationSec,_tmpPeakDb,_tmpLevel,_tmpClipFile);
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
  public Object klippForNatt(final long nightId, final Continuation<? super List<Episode>> $completion) {
    // Newest first; the clipFile filter lets callers treat clipFile as non-null.
    final String _sql = "SELECT * FROM episode WHERE nightId = ? AND clipFile IS NOT NULL ORDER BY startSec DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nightId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Episode>>() {
      @Override
      @NonNull
      public List<Episode> call() throws Exception {
        // Same row mapping as topp; only the filter and the order differ.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNightId = CursorUtil.getColumnIndexOrThrow(_cursor, "nightId");
          final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfPeakDb = CursorUtil.getColumnIndexOrThrow(_cursor, "peakDb");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfClipFile = CursorUtil.getColumnIndexOrThrow(_cursor, "clipFile");
          final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Episode _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNightId;
            _tmpNightId = _cursor.getLong(_cursorIndexOfNightId);
            final int _tmpStartSec;
            _tmpStartSec = _cursor.getInt(_cursorIndexOfStartSec);
            final int _tmpDurationSec;
            _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            final float _tmpPeakDb;
            _tmpPeakDb = _cursor.getFloat(_cursorIndexOfPeakDb);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpClipFile;
            if (_cursor.isNull(_cursorIndexOfClipFile)) {
              _tmpClipFile = null;
            } else {
              _tmpClipFile = _cursor.getString(_cursorIndexOfClipFile);
            }
            _item = new Episode(_tmpId,_tmpNightId,_tmpStartSec,_tmpDurationSec,_tmpPeakDb,_tmpLevel,_tmpClipFile);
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
    // No type converters are needed, since every column is a plain SQLite type.
    return Collections.emptyList();
  }
}
