/*
 * Room-backed access to the baby_growth_data table: one INSERT OR REPLACE adapter and one
 * delete-by-id adapter wrap writes in transactions, while three reads turn cursor rows into
 * BabyGrowthData objects. The reads are a full-table list, a one-shot lookup by id, and a LiveData
 * lookup by id. Each read resolves column indices by name and then copies each column into the
 * matching public field. The LiveData variant keeps its bound statement alive across reruns, which
 * the invalidation tracker triggers whenever the table changes.
 */
package com.elsalix.babymo.app.android.module.main.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class BabyGrowthDao_Impl implements BabyGrowthDao {
  /**
   * Database that every statement, cursor and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Because the statement is INSERT OR REPLACE, inserting a row whose id already exists overwrites
   * that row instead of failing.
   */
  private final EntityInsertionAdapter<BabyGrowthData> __insertionAdapterOfBabyGrowthData;

  private final EntityDeletionOrUpdateAdapter<BabyGrowthData> __deletionAdapterOfBabyGrowthData;

  public BabyGrowthDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBabyGrowthData = new EntityInsertionAdapter<BabyGrowthData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices used below: id is 1 and state is 6.
        return "INSERT OR REPLACE INTO `baby_growth_data` (`id`,`completedQuestions`,`days`,`canNotice`,`showTime`,`state`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyGrowthData value) {
        stmt.bindLong(1, value.id);
        // Booleans are stored as 1 or 0, and the readers turn them back with != 0, so any nonzero
        // value reads as true.
        stmt.bindLong(2, value.completedQuestions ? 1 : 0);
        stmt.bindLong(3, value.days);
        stmt.bindLong(4, value.canNotice ? 1 : 0);
        stmt.bindLong(5, value.showTime);
        stmt.bindLong(6, value.state);
      }
    };
    this.__deletionAdapterOfBabyGrowthData = new EntityDeletionOrUpdateAdapter<BabyGrowthData>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched, so the other fields of the passed object are ignored,
        // and an unknown id deletes nothing.
        return "DELETE FROM `baby_growth_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyGrowthData value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertAppData(BabyGrowthData appData) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBabyGrowthData.insert(appData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAppData(BabyGrowthData appData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and that count is discarded here.
      __deletionAdapterOfBabyGrowthData.handle(appData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BabyGrowthData> getAppDataList() {
    final String _sql = "SELECT * FROM baby_growth_data";
    // The statement comes from a shared pool with zero arguments, and the finally block returns it
    // by calling release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name, so the column order of SELECT * does not matter, but
      // a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompletedQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "completedQuestions");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfCanNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotice");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showTime");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      // The list is presized to the row count, so an empty table yields an empty list rather than
      // null.
      final List<BabyGrowthData> _result = new ArrayList<BabyGrowthData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BabyGrowthData _item;
        _item = new BabyGrowthData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompletedQuestions);
        _item.completedQuestions = _tmp != 0;
        _item.days = _cursor.getInt(_cursorIndexOfDays);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanNotice);
        _item.canNotice = _tmp_1 != 0;
        // showTime is the only column read as a long, which matches its long field.
        _item.showTime = _cursor.getLong(_cursorIndexOfShowTime);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BabyGrowthData getAppDataById(int id) {
    final String _sql = "SELECT * FROM baby_growth_data WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompletedQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "completedQuestions");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfCanNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotice");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showTime");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final BabyGrowthData _result;
      // Only the first row is read, and since id is the primary key at most one row can match;
      // with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new BabyGrowthData();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompletedQuestions);
        _result.completedQuestions = _tmp != 0;
        _result.days = _cursor.getInt(_cursorIndexOfDays);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanNotice);
        _result.canNotice = _tmp_1 != 0;
        _result.showTime = _cursor.getLong(_cursorIndexOfShowTime);
        _result.state = _cursor.getInt(_cursorIndexOfState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<BabyGrowthData> getAppLiveDataById(int id) {
    final String _sql = "SELECT * FROM baby_growth_data WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The LiveData reruns the callable each time a write invalidates baby_growth_data, so
    // observers get the fresh row or null after every change to the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"baby_growth_data"}, false, new Callable<BabyGrowthData>() {
      @Override
      public BabyGrowthData call() throws Exception {
        // The bound statement is reused on every rerun, so each call closes only its cursor and
        // leaves the statement open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCompletedQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "completedQuestions");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
          final int _cursorIndexOfCanNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "canNotice");
          final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showTime");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final BabyGrowthData _result;
          if(_cursor.moveToFirst()) {
            _result = new BabyGrowthData();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.completedQuestions = _cursor.getInt(_cursorIndexOfCompletedQuestions) != 0;
            _result.days = _cursor.getInt(_cursorIndexOfDays);
            _result.canNotice = _cursor.getInt(_cursorIndexOfCanNotice) != 0;
            _result.showTime = _cursor.getLong(_cursorIndexOfShowTime);
            _result.state = _cursor.getInt(_cursorIndexOfState);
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
        _statement.release();
      }
    });
  }
}
