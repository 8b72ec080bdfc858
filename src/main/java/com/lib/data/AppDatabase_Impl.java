/*
 * Implements the database that AppDatabase declares, over two tables, app_data and log_data.
 * createOpenHelper wraps a RoomOpenHelper delegate at schema version 1 that creates, drops and
 * validates both tables, and hands the opened database to the base class.
 * createInvalidationTracker observes the same two tables. clearAllTables empties both in one
 * transaction and then compacts the file. Each DAO getter builds its DAO on first use and returns
 * that same instance afterwards.
 */
package com.lib.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-style implementation of AppDatabase, in the form of BabyDatabase_Impl. Room.databaseBuilder
 * finds it by name (AppDatabase + "_Impl").
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written at most once, under the lock in appDataDao. Being volatile lets the unlocked read
  // there see a fully built object.
  private volatile AppDataDao _appDataDao;

  private volatile LogDataDao _logDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two strings after the delegate are the identity hash and the legacy hash that
    // RoomOpenHelper checks an opened file against.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags must match AppData, LogData and the layouts
        // checked in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_data` (`id` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT keeps SQLite from handing out the id of a deleted row again. All other
        // log_data columns, including tag1 to tag10, are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` TEXT, `key` TEXT, `value` TEXT, `tag1` TEXT, `tag2` TEXT, `tag3` TEXT, `tag4` TEXT, `tag5` TEXT, `tag6` TEXT, `tag7` TEXT, `tag8` TEXT, `tag9` TEXT, `tag10` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash; it must equal the first hash passed to
        // RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45b4a4bc92880d985941f22475ea6137')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `app_data`");
        _db.execSQL("DROP TABLE IF EXISTS `log_data`");
        // mCallbacks is null when no callbacks were registered, so every forwarding loop in this
        // delegate checks it first. The callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The base class gets the database and starts invalidation tracking before any callback
        // runs, so a callback's onOpen already sees a working tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migrations run. This schema declares no FTS
        // tables, as the empty shadow-table map in createInvalidationTracker reflects.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table's expected layout is compared with TableInfo.read of the file. The first
        // mismatch returns a failure carrying both layouts, so log_data is not checked when
        // app_data already differs. The Column arguments are name, type, NOT NULL and primary-key
        // position: ("id", "TEXT", true, 1) means NOT NULL and first key column, while 0 marks a
        // column outside the key.
        final HashMap<String, TableInfo.Column> _columnsAppData = new HashMap<String, TableInfo.Column>(2);
        _columnsAppData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppData = new TableInfo("app_data", _columnsAppData, _foreignKeysAppData, _indicesAppData);
        final TableInfo _existingAppData = TableInfo.read(_db, "app_data");
        if (! _infoAppData.equals(_existingAppData)) {
          return new RoomOpenHelper.ValidationResult(false, "app_data(com.lib.data.AppData).\n"
                  + " Expected:\n" + _infoAppData + "\n"
                  + " Found:\n" + _existingAppData);
        }
        // 14 covers id, time, key and value plus tag1 to tag10. It must grow with any new column.
        final HashMap<String, TableInfo.Column> _columnsLogData = new HashMap<String, TableInfo.Column>(14);
        _columnsLogData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag1", new TableInfo.Column("tag1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag2", new TableInfo.Column("tag2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag3", new TableInfo.Column("tag3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag4", new TableInfo.Column("tag4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag5", new TableInfo.Column("tag5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag6", new TableInfo.Column("tag6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag7", new TableInfo.Column("tag7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag8", new TableInfo.Column("tag8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag9", new TableInfo.Column("tag9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("tag10", new TableInfo.Column("tag10", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogData = new TableInfo("log_data", _columnsLogData, _foreignKeysLogData, _indicesLogData);
        final TableInfo _existingLogData = TableInfo.read(_db, "log_data");
        if (! _infoLogData.equals(_existingLogData)) {
          return new RoomOpenHelper.ValidationResult(false, "log_data(com.lib.data.LogData).\n"
                  + " Expected:\n" + _infoLogData + "\n"
                  + " Found:\n" + _existingLogData);
        }
        // Both tables match the expected layouts, so RoomOpenHelper goes on opening the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "45b4a4bc92880d985941f22475ea6137", "0f51956478a19cc4691b26a318a00baa");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory chooses the SQLite implementation that opens the file named
    // configuration.name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only app_data and log_data are watched. There are no shadow tables or views, hence the two
    // empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_data","log_data");
  }

  @Override
  public void clearAllTables() {
    // The two DELETEs share the base class's transaction. If one throws, setTransactionSuccessful
    // is skipped, endTransaction rolls back, and neither table is emptied.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_data`");
      _db.execSQL("DELETE FROM `log_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure. A full WAL checkpoint first moves logged pages into the main
      // file, and its cursor is closed at once. VACUUM runs only if no outer transaction is still
      // open, because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppDataDao appDataDao() {
    // Fast path without locking. When the field is null, the lock plus a second check keeps two
    // racing threads from each building an AppDataDao_Impl.
    if (_appDataDao != null) {
      return _appDataDao;
    } else {
      synchronized(this) {
        if(_appDataDao == null) {
          _appDataDao = new AppDataDao_Impl(this);
        }
        return _appDataDao;
      }
    }
  }

  @Override
  public LogDataDao logDataDao() {
    // Same double-checked creation as appDataDao, for LogDataDao_Impl.
    if (_logDataDao != null) {
      return _logDataDao;
    } else {
      synchronized(this) {
        if(_logDataDao == null) {
          _logDataDao = new LogDataDao_Impl(this);
        }
        return _logDataDao;
      }
    }
  }
}
