/*
 * Backs StudentDao with Room, working on a single RoomDatabase. The constructor prepares an
 * insertion adapter that writes a StudentModel's five columns with INSERT OR REPLACE, and a shared
 * DELETE statement that is compiled once. insert runs on Room's coroutine executor inside a
 * transaction. deleteAll blocks the calling thread inside its own transaction. getAll returns
 * LiveData that re-runs its query whenever the StudentModel table is invalidated, so writes made
 * through insert or deleteAll reach observers.
 */
package com.syvobex.kinderparents.localstorage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvobex.kinderparents.model.StudentModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDao_Impl extends StudentDao {
  private final RoomDatabase __db;

  // Holds the compiled INSERT statement and binds a StudentModel to it, so insert only supplies
  // the entity.
  private final EntityInsertionAdapter<StudentModel> __insertionAdapterOfStudentModel;

  // Shared so that repeated deleteAll calls reuse one compiled statement through acquire and
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StudentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudentModel = new EntityInsertionAdapter<StudentModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing key or unique constraint replaces
        // the old row instead of failing the insert.
        return "INSERT OR REPLACE INTO `StudentModel` (`studentId`,`parentId`,`studentName`,`studentPos`,`studentMedia`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudentModel value) {
        // Positions 1 to 5 follow the column order in the query. Each nullable text field is
        // checked so that null is written as SQL NULL rather than passed to bindString.
        if (value.getStudentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStudentId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getParentId());
        }
        if (value.getStudentName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStudentName());
        }
        // studentPos is a primitive int, so it needs no null check and is widened to long for
        // binding.
        stmt.bindLong(4, value.getStudentPos());
        if (value.getStudentMedia() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStudentMedia());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StudentModel";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final StudentModel data, final Continuation<? super Unit> $completion) {
    // true selects Room's transaction executor. The returned Object is the suspend result,
    // delivered through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStudentModel.insert(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void deleteAll() {
    // Rejects a call from inside a coroutine transaction, since this method blocks its thread.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Both calls sit in finally, so the statement is returned to the pool even when the delete
      // throws.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<StudentModel> getAll() {
    // The filter value is written into the SQL, so the query is acquired with zero bind arguments.
    final String _sql = "SELECT * from StudentModel where status_id_fk = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observers get a fresh result each time the StudentModel table changes. false means the query
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"StudentModel"}, false, new Callable<StudentModel>() {
      @Override
      public StudentModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on every run, and a missing column throws instead of
          // yielding bad data.
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfStudentName = CursorUtil.getColumnIndexOrThrow(_cursor, "studentName");
          final int _cursorIndexOfStudentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "studentPos");
          final int _cursorIndexOfStudentMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "studentMedia");
          final StudentModel _result;
          // Only the first matching row is mapped; an empty result emits null and extra rows are
          // ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpStudentId;
            if (_cursor.isNull(_cursorIndexOfStudentId)) {
              _tmpStudentId = null;
            } else {
              _tmpStudentId = _cursor.getString(_cursorIndexOfStudentId);
            }
            final String _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
            }
            final String _tmpStudentName;
            if (_cursor.isNull(_cursorIndexOfStudentName)) {
              _tmpStudentName = null;
            } else {
              _tmpStudentName = _cursor.getString(_cursorIndexOfStudentName);
            }
            final int _tmpStudentPos;
            _tmpStudentPos = _cursor.getInt(_cursorIndexOfStudentPos);
            final String _tmpStudentMedia;
            if (_cursor.isNull(_cursorIndexOfStudentMedia)) {
              _tmpStudentMedia = null;
            } else {
              _tmpStudentMedia = _cursor.getString(_cursorIndexOfStudentMedia);
            }
            _result = new StudentModel(_tmpStudentId,_tmpParentId,_tmpStudentName,_tmpStudentPos,_tmpStudentMedia);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every re-run, so it is released only when the callable is
        // collected.
        _statement.release();
      }
    });
  }

  // StudentModel uses no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
