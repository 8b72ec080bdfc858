/*
 * Opens, creates and checks the baby_growth_data schema for BabyDatabase. On creation it makes the
 * table and stores the schema identity hash in room_master_table. On open it records the database,
 * starts invalidation tracking and runs any registered callbacks. Before use it checks that the
 * table on disk has the six expected NOT NULL INTEGER columns, with id as the primary key. It also
 * empties the table on request and hands out one lazily created DAO.
 */
package com.elsalix.babymo.app.android.module.main.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BabyDatabase_Impl extends BabyDatabase {
  // Volatile so the double-checked creation in appDataDao publishes a fully built DAO to other
  // threads.
  private volatile BabyGrowthDao _babyGrowthDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1, matching the @Database version on BabyDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `baby_growth_data` (`id` INTEGER NOT NULL, `completedQuestions` INTEGER NOT NULL, `days` INTEGER NOT NULL, `canNotice` INTEGER NOT NULL, `showTime` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single row with id 42 holds the identity hash, which RoomOpenHelper compares with
        // the expected hash each time the database is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '573d7a98827d18fda382cd6d0233a37d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration. It drops the one table, then tells every registered
        // callback.
        _db.execSQL("DROP TABLE IF EXISTS `baby_growth_data`");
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
        // The database is stored before the invalidation tracker starts, and before user callbacks
        // run, so both see an open database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Describes the expected table for comparison. Each Column gives the name, type, not-null
        // flag and primary-key position: 1 for id, 0 for the other columns. No default value is
        // expected.
        final HashMap<String, TableInfo.Column> _columnsBabyGrowthData = new HashMap<String, TableInfo.Column>(6);
        _columnsBabyGrowthData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBabyGrowthData.put("completedQuestions", new TableInfo.Column("completedQuestions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBabyGrowthData.put("days", new TableInfo.Column("days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBabyGrowthData.put("canNotice", new TableInfo.Column("canNotice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBabyGrowthData.put("showTime", new TableInfo.Column("showTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBabyGrowthData.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBabyGrowthData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBabyGrowthData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBabyGrowthData = new TableInfo("baby_growth_data", _columnsBabyGrowthData, _foreignKeysBabyGrowthData, _indicesBabyGrowthData);
        final TableInfo _existingBabyGrowthData = TableInfo.read(_db, "baby_growth_data");
        // A mismatch returns an invalid result whose message prints the expected and found
        // schemas, and RoomOpenHelper then refuses to open the database.
        if (! _infoBabyGrowthData.equals(_existingBabyGrowthData)) {
          return new RoomOpenHelper.ValidationResult(false, "baby_growth_data(com.elsalix.babymo.app.android.module.main.dao.BabyGrowthData).\n"
                  + " Expected:\n" + _infoBabyGrowthData + "\n"
                  + " Found:\n" + _existingBabyGrowthData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "573d7a98827d18fda382cd6d0233a37d", "b113403df74015b80433076e5c49c2eb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The open helper comes from the configuration's factory and is given the database name and
    // the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, changes are tracked only for baby_growth_data.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "baby_growth_data");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries are allowed, which BabyDatabase's
    // builder does allow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `baby_growth_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in the finally block, so the WAL checkpoint happens even if the delete fails. VACUUM
      // is skipped while an outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BabyGrowthDao appDataDao() {
    // The fast path skips locking once the DAO exists. The second null check under the lock
    // ensures that only one instance is ever created.
    if (_babyGrowthDao != null) {
      return _babyGrowthDao;
    } else {
      synchronized(this) {
        if(_babyGrowthDao == null) {
          _babyGrowthDao = new BabyGrowthDao_Impl(this);
        }
        return _babyGrowthDao;
      }
    }
  }
}
