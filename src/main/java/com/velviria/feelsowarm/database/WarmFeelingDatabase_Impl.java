/*
 * Concrete Room implementation of WarmFeelingDatabase. It builds the SQLite open helper whose
 * delegate creates, drops and validates the four entity tables at version 3. It also names those
 * tables for change tracking, empties them on request and lazily creates one DAO of each kind. On
 * a fresh file Room calls createAllTables and then onCreate. On an older file it runs the
 * registered migrations and then validateMigration. onOpen follows on every open.
 */
package com.velviria.feelsowarm.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.velviria.feelsowarm.database.greendao.DynamicLookDao;
import com.velviria.feelsowarm.database.greendao.DynamicLookDaoImpl;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.database.greendao.KeyWordDaoImpl;
import com.velviria.feelsowarm.database.greendao.LiveNoticeDao;
import com.velviria.feelsowarm.database.greendao.LiveNoticeDaoImpl;
import com.velviria.feelsowarm.database.greendao.UserInfoDao;
import com.velviria.feelsowarm.database.greendao.UserInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's builder finds this class by the database class name plus _Impl; the four DAO fields start
 * null and are filled on first request.
 */
@SuppressWarnings("unchecked") public class WarmFeelingDatabase_Impl extends WarmFeelingDatabase {
  /**
   * volatile lets the unlocked fast path in each getter see a DAO that was published inside the
   * synchronized block.
   */
  private volatile UserInfoDao _userInfoDao;
  private volatile LiveNoticeDao _liveNoticeDao;
  private volatile KeyWordDao _keyWordDao;
  private volatile DynamicLookDao _dynamicLookDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 must equal the @Database version; RoomOpenHelper compares it with the file's
    // stored version to choose between create, migrate and plain open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Fresh-install schema: warm_id is already present as INTEGER NOT NULL, the same shape
        // MIGRATION_2_3 adds to older files.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `USER_INFO_V2` (`token` TEXT, `id` TEXT NOT NULL, `im_token` TEXT, `wf_id` INTEGER NOT NULL, `warm_id` INTEGER NOT NULL, `user_name` TEXT, `phone` TEXT, `gender` INTEGER NOT NULL, `avatar` TEXT, `birthday` INTEGER NOT NULL, `signature` TEXT, `description` TEXT, `mRechargeCionBalance` INTEGER NOT NULL, `mIncomeCionBalance` INTEGER NOT NULL, `type` INTEGER NOT NULL, `extension` TEXT, PRIMARY KEY(`id`))");
        // No two USER_INFO_V2 rows may share a wf_id.
        _db.execSQL("CREATE UNIQUE INDEX `index_USER_INFO_V2_wf_id` ON `USER_INFO_V2` (`wf_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LIVE_NOTICE_V2` (`id` TEXT NOT NULL, `avatarUrl` TEXT, `guest` TEXT, `notice` TEXT, `startTime` TEXT, `tag` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KEY_WORD_V2` (`id` INTEGER, `keyWord` TEXT, `isHot` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // At most one KEY_WORD_V2 row per keyWord text; SQLite does not count NULL keywords as
        // duplicates of each other.
        _db.execSQL("CREATE UNIQUE INDEX `index_KEY_WORD_V2_keyWord` ON `KEY_WORD_V2` (`keyWord`)");
        // Identical to the MIGRATION_1_2 statement, so new and upgraded files end with the same
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DYNAMIC_LOOK_ID` (`id` TEXT NOT NULL, `isUpload` INTEGER, PRIMARY KEY(`id`))");
        // room_master_table keeps one row, id 42, holding the schema identity hash that Room reads
        // on open to detect a schema change made without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9cc09f39338f2c0a27648add1f72edcb\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table; IF EXISTS tolerates a
        // table that is already missing.
        _db.execSQL("DROP TABLE IF EXISTS `USER_INFO_V2`");
        _db.execSQL("DROP TABLE IF EXISTS `LIVE_NOTICE_V2`");
        _db.execSQL("DROP TABLE IF EXISTS `KEY_WORD_V2`");
        _db.execSQL("DROP TABLE IF EXISTS `DYNAMIC_LOOK_ID`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds any RoomDatabase.Callback added on the builder and may be null;
        // buildDatabase adds none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so the tracker setup and the callbacks below work on the database that was
        // just opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after migrations: for each table the expected TableInfo built here is compared with
        // TableInfo.read from the real file, and any difference throws IllegalStateException
        // showing both. Each Column takes name, type, a not-null flag and its position in the
        // primary key, with 0 meaning not part of it; the capacity 16 equals this table's column
        // count.
        final HashMap<String, TableInfo.Column> _columnsUserInfoV2 = new HashMap<String, TableInfo.Column>(16);
        _columnsUserInfoV2.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsUserInfoV2.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUserInfoV2.put("im_token", new TableInfo.Column("im_token", "TEXT", false, 0));
        _columnsUserInfoV2.put("wf_id", new TableInfo.Column("wf_id", "INTEGER", true, 0));
        // If a migration had added warm_id as nullable, this true flag would not match the file
        // and the check for this table would throw.
        _columnsUserInfoV2.put("warm_id", new TableInfo.Column("warm_id", "INTEGER", true, 0));
        _columnsUserInfoV2.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsUserInfoV2.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUserInfoV2.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsUserInfoV2.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsUserInfoV2.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0));
        _columnsUserInfoV2.put("signature", new TableInfo.Column("signature", "TEXT", false, 0));
        _columnsUserInfoV2.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsUserInfoV2.put("mRechargeCionBalance", new TableInfo.Column("mRechargeCionBalance", "INTEGER", true, 0));
        _columnsUserInfoV2.put("mIncomeCionBalance", new TableInfo.Column("mIncomeCionBalance", "INTEGER", true, 0));
        _columnsUserInfoV2.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsUserInfoV2.put("extension", new TableInfo.Column("extension", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfoV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfoV2 = new HashSet<TableInfo.Index>(1);
        // Indices are part of the comparison, so a migrated file without index_USER_INFO_V2_wf_id
        // also fails.
        _indicesUserInfoV2.add(new TableInfo.Index("index_USER_INFO_V2_wf_id", true, Arrays.asList("wf_id")));
        final TableInfo _infoUserInfoV2 = new TableInfo("USER_INFO_V2", _columnsUserInfoV2, _foreignKeysUserInfoV2, _indicesUserInfoV2);
        final TableInfo _existingUserInfoV2 = TableInfo.read(_db, "USER_INFO_V2");
        // equals compares columns, foreign keys and indices together; a mismatch stops the open
        // with an exception carrying both descriptions.
        if (! _infoUserInfoV2.equals(_existingUserInfoV2)) {
          throw new IllegalStateException("Migration didn't properly handle USER_INFO_V2(com.velviria.feelsowarm.database.entity.user.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfoV2 + "\n"
                  + " Found:\n" + _existingUserInfoV2);
        }
        final HashMap<String, TableInfo.Column> _columnsLiveNoticeV2 = new HashMap<String, TableInfo.Column>(6);
        _columnsLiveNoticeV2.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsLiveNoticeV2.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0));
        _columnsLiveNoticeV2.put("guest", new TableInfo.Column("guest", "TEXT", false, 0));
        _columnsLiveNoticeV2.put("notice", new TableInfo.Column("notice", "TEXT", false, 0));
        _columnsLiveNoticeV2.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0));
        _columnsLiveNoticeV2.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiveNoticeV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiveNoticeV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLiveNoticeV2 = new TableInfo("LIVE_NOTICE_V2", _columnsLiveNoticeV2, _foreignKeysLiveNoticeV2, _indicesLiveNoticeV2);
        final TableInfo _existingLiveNoticeV2 = TableInfo.read(_db, "LIVE_NOTICE_V2");
        if (! _infoLiveNoticeV2.equals(_existingLiveNoticeV2)) {
          throw new IllegalStateException("Migration didn't properly handle LIVE_NOTICE_V2(com.velviria.feelsowarm.database.entity.live.LiveNotice).\n"
                  + " Expected:\n" + _infoLiveNoticeV2 + "\n"
                  + " Found:\n" + _existingLiveNoticeV2);
        }
        final HashMap<String, TableInfo.Column> _columnsKeyWordV2 = new HashMap<String, TableInfo.Column>(3);
        // id is nullable here yet sits at position 1 of the primary key, matching the KEY_WORD_V2
        // DDL, which declares id without NOT NULL.
        _columnsKeyWordV2.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsKeyWordV2.put("keyWord", new TableInfo.Column("keyWord", "TEXT", false, 0));
        _columnsKeyWordV2.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyWordV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyWordV2 = new HashSet<TableInfo.Index>(1);
        _indicesKeyWordV2.add(new TableInfo.Index("index_KEY_WORD_V2_keyWord", true, Arrays.asList("keyWord")));
        final TableInfo _infoKeyWordV2 = new TableInfo("KEY_WORD_V2", _columnsKeyWordV2, _foreignKeysKeyWordV2, _indicesKeyWordV2);
        final TableInfo _existingKeyWordV2 = TableInfo.read(_db, "KEY_WORD_V2");
        if (! _infoKeyWordV2.equals(_existingKeyWordV2)) {
          throw new IllegalStateException("Migration didn't properly handle KEY_WORD_V2(com.velviria.feelsowarm.database.entity.search.KeyWord).\n"
                  + " Expected:\n" + _infoKeyWordV2 + "\n"
                  + " Found:\n" + _existingKeyWordV2);
        }
        final HashMap<String, TableInfo.Column> _columnsDynamicLookId = new HashMap<String, TableInfo.Column>(2);
        _columnsDynamicLookId.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // isUpload is nullable, matching the INTEGER column without NOT NULL that both
        // MIGRATION_1_2 and the fresh-install DDL create.
        _columnsDynamicLookId.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDynamicLookId = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDynamicLookId = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDynamicLookId = new TableInfo("DYNAMIC_LOOK_ID", _columnsDynamicLookId, _foreignKeysDynamicLookId, _indicesDynamicLookId);
        final TableInfo _existingDynamicLookId = TableInfo.read(_db, "DYNAMIC_LOOK_ID");
        if (! _infoDynamicLookId.equals(_existingDynamicLookId)) {
          throw new IllegalStateException("Migration didn't properly handle DYNAMIC_LOOK_ID(com.velviria.feelsowarm.database.dynamic.DynamicLook).\n"
                  + " Expected:\n" + _infoDynamicLookId + "\n"
                  + " Found:\n" + _existingDynamicLookId);
        }
      }
    }, "9cc09f39338f2c0a27648add1f72edcb", "ec060243869426acb1e5b05a1e368b06");
    // The helper uses the file name from the builder configuration and routes SQLite create,
    // upgrade and open events to the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These four names are the tables whose writes Room reports to observers; a new entity table
    // belongs here as well as in createAllTables, dropAllTables, validateMigration and
    // clearAllTables.
    return new InvalidationTracker(this, "USER_INFO_V2","LIVE_NOTICE_V2","KEY_WORD_V2","DYNAMIC_LOOK_ID");
  }

  /**
   * Empties every entity table in one transaction (room_master_table stays).
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction, so if any of them throws, none of the deletions is
      // kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `USER_INFO_V2`");
      _db.execSQL("DELETE FROM `LIVE_NOTICE_V2`");
      _db.execSQL("DELETE FROM `KEY_WORD_V2`");
      _db.execSQL("DELETE FROM `DYNAMIC_LOOK_ID`");
      // Success is marked only after the last DELETE; if one throws, endTransaction in the finally
      // block rolls the whole batch back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when a DELETE failed; the FULL checkpoint moves the write-ahead log into the
      // main file, and the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when clearAllTables is called from within another transaction
      // block.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserInfoDao getUserInfoDao() {
    // Lazy per-database singleton: the fast path reads the volatile field without locking, and the
    // synchronized block re-checks it, so two threads racing here create only one UserInfoDaoImpl.
    // The other three getters follow the same pattern on their own fields.
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDaoImpl(this);
        }
        return _userInfoDao;
      }
    }
  }

  @Override
  public LiveNoticeDao getLiveNoticeDao() {
    if (_liveNoticeDao != null) {
      return _liveNoticeDao;
    } else {
      synchronized(this) {
        if(_liveNoticeDao == null) {
          _liveNoticeDao = new LiveNoticeDaoImpl(this);
        }
        return _liveNoticeDao;
      }
    }
  }

  @Override
  public KeyWordDao getKeyWordDao() {
    if (_keyWordDao != null) {
      return _keyWordDao;
    } else {
      synchronized(this) {
        if(_keyWordDao == null) {
          _keyWordDao = new KeyWordDaoImpl(this);
        }
        return _keyWordDao;
      }
    }
  }

  @Override
  public DynamicLookDao getDynamicLookDao() {
    if (_dynamicLookDao != null) {
      return _dynamicLookDao;
    } else {
      synchronized(this) {
        if(_dynamicLookDao == null) {
          _dynamicLookDao = new DynamicLookDaoImpl(this);
        }
        return _dynamicLookDao;
      }
    }
  }
}
