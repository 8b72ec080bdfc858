/*
 * Implements LogDataDao on a RoomDatabase. The constructor prepares one insert adapter, one delete
 * adapter and two reusable delete statements, and each write method runs one of them inside its
 * own transaction. Reads build a RoomSQLiteQuery, map each cursor row into a LogData by column
 * name, and release the cursor and query in a finally block. All methods go through the same __db,
 * so they share its connection and transaction state.
 */
package com.lib.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDataDao_Impl implements LogDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LogData> __insertionAdapterOfLogData;

  private final EntityDeletionOrUpdateAdapter<LogData> __deletionAdapterOfLogData;

  // Statement for deleteAll, which removes every row with no WHERE clause.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Statement for deleteByRowId; its one placeholder is rebound on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRowId;

  public LogDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogData = new EntityInsertionAdapter<LogData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new LogData with id 0 lets the database
        // choose the id, while id 42 replaces whatever row already has id 42.
        return "INSERT OR REPLACE INTO `log_data` (`id`,`time`,`key`,`value`,`tag1`,`tag2`,`tag3`,`tag4`,`tag5`,`tag6`,`tag7`,`tag8`,`tag9`,`tag10`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogData value) {
        // Placeholders follow the column order in the query, id first at 1 and tag10 last at 14;
        // each nullable string binds NULL instead of calling bindString with null.
        stmt.bindLong(1, value.getId());
        if (value.getTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTime());
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
        if (value.getTag1() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTag1());
        }
        if (value.getTag2() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTag2());
        }
        if (value.getTag3() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTag3());
        }
        if (value.getTag4() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTag4());
        }
        if (value.getTag5() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTag5());
        }
        if (value.getTag6() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTag6());
        }
        if (value.getTag7() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTag7());
        }
        if (value.getTag8() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTag8());
        }
        if (value.getTag9() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTag9());
        }
        if (value.getTag10() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTag10());
        }
      }
    };
    this.__deletionAdapterOfLogData = new EntityDeletionOrUpdateAdapter<LogData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogData value) {
        // Deletes match on id alone, so only getId of the passed LogData matters.
        stmt.bindLong(1, value.getId());
      }
    };
    // Shared statements compile once and are lent out by acquire and returned by release, so the
    // finally blocks below must release them after use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_data";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRowId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_data where id <? ";
        return _query;
      }
    };
  }

  @Override
  public long insertAppData(LogData appData) {
    // Each blocking method here first asserts it is not inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replaced row, which LogManager.init uses as the
      // trimming reference.
      long _result = __insertionAdapterOfLogData.insertAndReturnId(appData);
      // Without this mark, endTransaction in the finally block rolls the insert back, so an
      // exception from the adapter leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAppData(LogData appData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the delete; a LogData whose id matches no row
      // removes nothing.
      __deletionAdapterOfLogData.handle(appData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so the
    // compiled statement goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the affected row count, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByRowId(long rowid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRowId.acquire();
    int _argIndex = 1;
    // The single placeholder in "id <?" is index 1.
    _stmt.bindLong(_argIndex, rowid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRowId.release(_stmt);
    }
  }

  @Override
  public List<LogData> getAppDataList() {
    final String _sql = "SELECT * FROM log_data";
    // Zero bound arguments; the pooled query object must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop; a missing column throws rather
      // than reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTag1 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag1");
      final int _cursorIndexOfTag2 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag2");
      final int _cursorIndexOfTag3 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag3");
      final int _cursorIndexOfTag4 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag4");
      final int _cursorIndexOfTag5 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag5");
      final int _cursorIndexOfTag6 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag6");
      final int _cursorIndexOfTag7 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag7");
      final int _cursorIndexOfTag8 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag8");
      final int _cursorIndexOfTag9 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag9");
      final int _cursorIndexOfTag10 = CursorUtil.getColumnIndexOrThrow(_cursor, "tag10");
      // Presized to the row count; an empty table returns an empty list, never null.
      final List<LogData> _result = new ArrayList<LogData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        // key and value go through the constructor and every other column through setters; NULL
        // columns come back as null strings.
        final LogData _item = new LogData(_tmpKey,_tmpValue);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id read here is the one deleteAppData and deleteByRowId later match against.
        _item.setId(_tmpId);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpTag1;
        _tmpTag1 = _cursor.getString(_cursorIndexOfTag1);
        _item.setTag1(_tmpTag1);
        final String _tmpTag2;
        _tmpTag2 = _cursor.getString(_cursorIndexOfTag2);
        _item.setTag2(_tmpTag2);
        final String _tmpTag3;
        _tmpTag3 = _cursor.getString(_cursorIndexOfTag3);
        _item.setTag3(_tmpTag3);
        final String _tmpTag4;
        _tmpTag4 = _cursor.getString(_cursorIndexOfTag4);
        _item.setTag4(_tmpTag4);
        final String _tmpTag5;
        _tmpTag5 = _cursor.getString(_cursorIndexOfTag5);
        _item.setTag5(_tmpTag5);
        final String _tmpTag6;
        _tmpTag6 = _cursor.getString(_cursorIndexOfTag6);
        _item.setTag6(_tmpTag6);
        final String _tmpTag7;
        _tmpTag7 = _cursor.getString(_cursorIndexOfTag7);
        _item.setTag7(_tmpTag7);
        final String _tmpTag8;
        _tmpTag8 = _cursor.getString(_cursorIndexOfTag8);
        _item.setTag8(_tmpTag8);
        final String _tmpTag9;
        _tmpTag9 = _cursor.getString(_cursorIndexOfTag9);
        _item.setTag9(_tmpTag9);
        final String _tmpTag10;
        _tmpTag10 = _cursor.getString(_cursorIndexOfTag10);
        _item.setTag10(_tmpTag10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getCount() {
    final String _sql = "SELECT COUNT(*) from log_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row, so the 0 branch only guards an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
