/*
 * Implements the AppDataDao queries over the app_data table of the given RoomDatabase: writes and
 * deletes go through statement adapters built once in the constructor, each inside its own
 * transaction, and reads acquire a pooled RoomSQLiteQuery, map each row's id and value columns
 * into a new AppData and close the cursor. The id lookups match with LIKE, so an id containing %
 * or _ acts as a pattern. The LiveData lookup differs by re-running its query on every change to
 * app_data, so its statement is kept until the callable is finalized.
 */
package com.lib.data;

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

/**
 * Room-style implementation of AppDataDao, in the form of LogDataDao_Impl. The static
 * insertValue/getValue helpers stay in the interface.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataDao_Impl implements AppDataDao {
  private final RoomDatabase __db;

  // Prepared once per DAO and reused for every insert; bind fills the placeholders in column
  // order.
  private final EntityInsertionAdapter<AppData> __insertionAdapterOfAppData;

  private final EntityDeletionOrUpdateAdapter<AppData> __deletionAdapterOfAppData;

  public AppDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppData = new EntityInsertionAdapter<AppData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: writing an existing id overwrites its value.
        return "INSERT OR REPLACE INTO `app_data` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppData value) {
        // A null id or value is bound as SQL NULL rather than as text.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__deletionAdapterOfAppData = new EntityDeletionOrUpdateAdapter<AppData>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the AppData passed for deletion needs no matching value.
        return "DELETE FROM `app_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAppData(AppData appData) {
    // Checked before the transaction; setTransactionSuccessful runs only when insert returns
    // without throwing, and endTransaction in finally commits that or rolls back otherwise.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppData.insert(appData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAppData(AppData appData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row with the entity's id; an id with no row deletes nothing and raises no
      // error.
      __deletionAdapterOfAppData.handle(appData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppData> getAppDataList() {
    final String _sql = "SELECT * FROM app_data";
    // Taken from a shared pool with no arguments and released in finally after the cursor is
    // closed, so the statement can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Sized by the row count; an empty table returns an empty list, not null.
      final List<AppData> _result = new ArrayList<AppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AppData _item = new AppData(_tmpId,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppData getAppDataById(String id) {
    // SQLite's LIKE ignores case for ASCII letters, so "Key" also finds a row stored as "key".
    final String _sql = "SELECT * FROM app_data WHERE id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and NULL LIKE anything is never true, so the lookup returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final AppData _result;
      // LIKE may match several rows; the first one is returned. No match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result = new AppData(_tmpId,_tmpValue);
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
  public LiveData<AppData> getAppLiveDataById(String id) {
    final String _sql = "SELECT * FROM app_data WHERE id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The callable runs again on every change to app_data, so the bound statement must outlive
    // this method.
    return __db.getInvalidationTracker().createLiveData(new String[]{"app_data"}, false, new Callable<AppData>() {
      @Override
      public AppData call() throws Exception {
        // Each run opens a new cursor on the retained statement and closes only that cursor,
        // leaving the statement for the next change.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final AppData _result;
          // Same mapping as getAppDataById: the first LIKE match, or null when none matches.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new AppData(_tmpId,_tmpValue);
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
        // The pooled statement goes back to the pool only when this callable is garbage collected,
        // after the LiveData no longer references it.
        _statement.release();
      }
    });
  }
}
